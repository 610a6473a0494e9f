package com.dortavik.invoicing.utils;

import com.dortavik.invoicing.constants.Constants;
import com.dortavik.invoicing.entity.mongo.AnnexureFieldsMaster;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnexurePdfUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(AnnexurePdfUtils.class);

  /**
   * Generates an additional row containing totals of amounts only if atleast one amount field
   * column is present
   * @param cells
   * @param annexureFieldsMaster
   * @return boolean - If totals row is present.
   */
  public static boolean generateIfPresentTotalsRow(List<List<String>> cells, AnnexureFieldsMaster annexureFieldsMaster){
    if(CollectionUtils.isEmpty(cells)){
      return false;
    }

    List<String> headers = cells.get(0);
    boolean totalsRowPresent = false;
    int numberOfRows = cells.size();
    // Row 0 is the header row, so its width sets the number of columns read from every data row; a
    // shorter data row throws IndexOutOfBounds.
    int numberOfColumns = cells.get(0).size();
    List<String> totals = new ArrayList<>();
    List<Double> totalValues = new ArrayList<>();

    //Initialise totalValues with zeroes.
    for(int j=0;j<numberOfColumns;j++) {
      totalValues.add(0.0);
    }

    for(int i=1;i<numberOfRows;i++){
      for(int j=0;j<numberOfColumns;j++){
        String cell = cells.get(i).get(j);
        // Only charge type columns are summed. A blank or non-numeric cell is logged and counted
        // as 0, so one bad cell never aborts the totals.
        if(annexureFieldsMaster.getChargeTypeFields().contains(headers.get(j))){
          Double amount = 0.0;
          try {
            amount = Double.valueOf(cell);
          } catch(Exception e) {
            LOGGER.error("Exception while Double.valueOf(cell) for string cell");
          }
          totalValues.set(j,totalValues.get(j)+amount);
        }
      }
    }

    // The totals row gets the header's width: each summed column holds its total as Double text,
    // and every other column holds an empty string.
    for(int j=0;j<numberOfColumns;j++){
      if(annexureFieldsMaster.getChargeTypeFields().contains(headers.get(j))){
        totalsRowPresent = true;
        totals.add(String.valueOf(totalValues.get(j)));
      }
      else{
        totals.add("");
      }
    }

    // The row is appended to the caller's list only when at least one charge type column exists,
    // so callers can check the return value instead of the list size.
    if(totalsRowPresent)
      cells.add(totals);

    return totalsRowPresent;
  }

  /**
   * To force round up or round down amount field numbers and confirm it to string
   * @param cells
   * @param annexureFieldsMaster
   * @param totalsRowPresent - If the last row is the totals row, whose other decimal cells stay blank.
   */
  public static void processDataForPdfGeneration(List<List<String>> cells, AnnexureFieldsMaster annexureFieldsMaster,
                                                 boolean totalsRowPresent){
    if(CollectionUtils.isEmpty(cells)){
      return;
    }

    List<String> headers = cells.get(0);
    int numberOfRows = cells.size();
    int numberOfColumns = cells.get(0).size();

    for(int i=1;i<numberOfRows;i++){
      for(int j=0;j<numberOfColumns;j++){
        String cell = cells.get(i).get(j);
        // A field listed as capitalized is stored in lower case, and a null cell in such a column
        // throws.
        if(annexureFieldsMaster.getCapitalizedFields().contains(headers.get(j)))
          cells.get(i).set(j, cell.toLowerCase());
        if(annexureFieldsMaster.getChargeTypeFields().contains(headers.get(j)))
        {
          cells.get(i).set(j, roundNumber(cell));
        }
        else if(annexureFieldsMaster.getOtherDecimalFields().contains(headers.get(j))
          && (!totalsRowPresent || i<numberOfRows-1)){
          cells.get(i).set(j, simplifyNumber(cell));
        }
      }
    }
  }

  /**
   * To round off no. and return string
   * @param number
   * @return
   */
  public static String roundNumber(Object number){
    long result = 0;
    try {
      if (number != null) {
        if (number instanceof String) {
          // Math.round rounds halves up, so "2.5" becomes 3 and "-2.5" becomes -2; an unparsable
          // string is logged and gives 0.
          result = Math.round(Double.valueOf((String) number));
        }

        if (number instanceof BigDecimal) {
          result = Math.round(((BigDecimal) number).doubleValue());
        }
      }
    } catch (Exception e){
      LOGGER.error("Exception while rounding off cell. Taking value as 0");
    }
    // Any type other than String or BigDecimal, and null, falls through and formats as 0.
    return CommonUtils.df.format(result);
  }

  /**
   * Similar to roundNumber but formats the number without rounding it off first
   * @param number
   * @return
   */
  public static String simplifyNumber(Object number){
    // Only String and BigDecimal are read, so a Double argument such as 0D formats as 0.
    Double result = 0.0;
    try {
      if (number != null) {
        if (number instanceof String) {
          result = Double.valueOf((String) number);
        }

        if (number instanceof BigDecimal) {
          result = ((BigDecimal) number).doubleValue();
        }
      }
    } catch (Exception e){
      LOGGER.error("Exception while simplifying number. Taking value 0");
    }
    return CommonUtils.df.format(result);
  }

  /**
   * To generate % in velocity templates
   */
  public static String velocityTemplatePercent(BigDecimal numerator, BigDecimal denominator){
    // A null argument or a zero denominator yields the formatted 0 instead of an exception.
    if(numerator==null || denominator==null)
      return simplifyNumber(0D);
    else
    if(denominator.compareTo(BigDecimal.ZERO) == 0)
      return simplifyNumber(0D);
    else
      return simplifyNumber(numerator.divide(denominator, 4, BigDecimal.ROUND_HALF_UP).multiply(Constants.ONE_HUNDRED));
  }
}
