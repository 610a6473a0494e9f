package com.dortavik.invoicing.utils;

import com.dortavik.finance.utils.StringUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

public class ExcelUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(ExcelUtils.class);

  private static final int DEFAULT_SHEET_NUMBER = 0;

  private static Pattern RXQUOTE = Pattern.compile("\"");


  public static MultipartFile convertExcelToCSV(MultipartFile file) throws Exception{
    return convertExcelToCSV(file, DEFAULT_SHEET_NUMBER);
  }

  /**
   * To get the multipart file as csv to support comma separated annexures
   *
   * Empty rows are skipped. The first non-empty row is taken as the header row and
   * decides the number of columns; later rows with fewer cells are padded with empty values.
   *
   * @param file
   * @param sheetNumber
   * @return
   * @throws Exception
   */
  public static MultipartFile convertExcelToCSV(MultipartFile file, int sheetNumber)
      throws Exception {
    // Each call writes to its own temporary file, so calls with the same form field name never
    // share one. The workbook and the output stream are closed once the CSV is written.
    String csvFilePath = Files.createTempFile("excel", ".csv").toString();
    try (Workbook wb = new XSSFWorkbook(file.getInputStream());
         PrintStream out = new PrintStream(new FileOutputStream(csvFilePath), true, "UTF-8")) {

      FormulaEvaluator fe = wb.getCreationHelper().createFormulaEvaluator();
      DataFormatter formatter = new DataFormatter();

      // A UTF-8 byte order mark goes first so that spreadsheet programs read the CSV as UTF-8.
      byte[] bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
      out.write(bom);

      // only reads passed sheet
      Sheet sheet = wb.getSheetAt(sheetNumber);
      Boolean headerRow = true;
      int totalColumns = 0;
      for (int rowIter = 0, lastRowNum = sheet.getLastRowNum();
           rowIter <= lastRowNum; rowIter++) {
        Row row = sheet.getRow(rowIter);
        if (checkIfRowIsEmpty(row)) {
          continue;
        }
        if (headerRow) {
          // The first non-empty row fixes totalColumns; later rows are padded up to it, but a longer
          // row is not cut.
          totalColumns = row.getLastCellNum();
        }
        Cell cell;
        boolean firstCell = true;
        int columnIter;
        for (columnIter = 0; columnIter < row.getLastCellNum(); columnIter++) {
          // A missing or blank cell becomes null and is written as an empty field, which keeps the
          // column positions.
          cell = row.getCell(columnIter, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
          if (!firstCell) {
            out.print(',');
          }
          if (cell != null) {
            if (fe != null) {
              // evaluateInCell puts the formula result in the cell, so the formatter prints a value
              // and not the formula text.
              cell = fe.evaluateInCell(cell);
            }
            String value = formatter.formatCellValue(cell);
            // After evaluateInCell the cell type is never formula, so in practice no value gets the
            // "=" prefix here.
            if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
              value = "=" + value;
            }
            out.print(encodeValue(value));
          }
          firstCell = false;
        }
        if (!headerRow) {
          for (; columnIter < totalColumns; columnIter++) {
            out.print(',');
          }
        }
        out.println();
        headerRow = false;
      }
    } catch (Exception e) {
      Files.deleteIfExists(Paths.get(csvFilePath));
      throw e;
    }

    byte[] byteContent = null;
    Path path = Paths.get(csvFilePath);
    // An IOException is swallowed, leaving byteContent null and the returned file empty.
    try {
      byteContent = Files.readAllBytes(path);
    } catch (IOException e) {
    } finally {
      Files.deleteIfExists(path);
    }
    MultipartFile mf = new MockMultipartFile(file.getName(), file.getOriginalFilename(), null,
        byteContent);
    return mf;
  }


  /**
   * Returns true is row is null or all cells are empty
   *
   * @param row
   * @return
   */
  private static boolean checkIfRowIsEmpty(Row row) {
    if (row == null) {
      return true;
    }
    if (row.getLastCellNum() <= 0) {
      return true;
    }
    for (int cellNum = row.getFirstCellNum(); cellNum < row.getLastCellNum(); cellNum++) {
      Cell cell = row.getCell(cellNum);
      // A cell counts as content only when it is not blank and its text is not whitespace-only.
      if (cell != null && cell.getCellType() != Cell.CELL_TYPE_BLANK && StringUtils
          .isNotBlank(cell.toString().trim())) {
        return false;
      }
    }
    return true;
  }

  private static String encodeValue(String value) {
    boolean needQuotes = false;
    // Per CSV quoting rules, a field holding a comma, quote or line break is wrapped in quotes,
    // and each quote inside it is doubled, so a"b becomes "a""b".
    if (value.indexOf(',') != -1 || value.indexOf('"') != -1
        || value.indexOf('\n') != -1 || value.indexOf('\r') != -1) {
      needQuotes = true;
    }

    Matcher m = RXQUOTE.matcher(value);
    if (m.find()) {
      needQuotes = true;
    }

    value = m.replaceAll("\"\"");

    if (needQuotes) {
      return "\"" + value + "\"";
    } else {
      return value;
    }
  }


  /**
   * This utility will provide row iterator to loop over each row in the excel sheet
   *
   * @param file
   * @return
   * @throws Exception
   */
  public static Iterator getRowIterator(MultipartFile file) throws Exception {
    Sheet sheet = ExcelUtils.fetchExcelSheet(file);
    if (sheet == null) {
      LOGGER.error("Could not fetch excel sheet from file = {}", file.getName());
      throw new Exception("Could not fetch excel sheet from file");
    }
    Iterator<Row> rowIterator = sheet.iterator();
    return rowIterator;
  }


  /**
   * This utility will create header row using the first row
   *
   * @param file
   * @return
   * @throws Exception
   */
  public static Set<String> fetchHeaderRow(MultipartFile file) throws Exception {

    Sheet sheet = ExcelUtils.fetchExcelSheet(file);
    if (sheet == null) {
      LOGGER.error("Could not fetch excel sheet from file = {}", file.getName());
      throw new Exception("Could not fetch excel sheet from file");
    }
    Iterator<Row> rowIterator = sheet.iterator();
    Row row = null;
    try {
      // next() throws on a sheet with no rows; that exception is turned into a missing-header
      // error.
      row = rowIterator.next();
    } catch (Exception e) {
      LOGGER.error("Header row not found in the excel sheet, file = {}", file.getName());
      throw new Exception("Header row not found in the excel sheet");
    }

    if (row == null) {
      LOGGER.error("Header row not found in the excel sheet, file = {}", file.getName());
      throw new Exception("Header row not found in the excel sheet");
    }

    DataFormatter formatter = new DataFormatter();
    // A LinkedHashSet keeps header order but silently drops duplicate header names; empty cells
    // the iterator skips are not included.
    Set<String> headers = new LinkedHashSet<>();
    Iterator<Cell> cellIterator = row.iterator();
    Cell cell = null;
    while (cellIterator.hasNext()) {
      cell = cellIterator.next();
      headers.add(formatter.formatCellValue(cell));
    }

    return headers;
  }


  /**
   * This utility will fetch the first sheet from the excel file
   * provided as multipart file
   *
   * @param file : multipart file provided by user
   * @return First sheet from workbook created
   */
  public static Sheet fetchExcelSheet(MultipartFile file) throws Exception {
    return fetchExcelSheet(file, DEFAULT_SHEET_NUMBER);
  }

  /**
   * This utility will fetch the sheet at the given index from the excel file
   * provided as multipart file
   *
   * @param file : multipart file provided by user
   * @param sheetNumber : index of the sheet to fetch
   * @return Sheet at the given index from workbook created
   */
  public static Sheet fetchExcelSheet(MultipartFile file, int sheetNumber) throws Exception {

    XSSFWorkbook workbook = null;
    Sheet sheet = null;
    try {
      workbook = new XSSFWorkbook(file.getInputStream());
    } catch (Exception e) {
      LOGGER.error("Error occurred in creating workbook");
      throw new Exception("Error occurred in creating workbook");
    }

    try {
      sheet = workbook.getSheetAt(sheetNumber);
      return sheet;
    } catch (Exception e) {
      LOGGER.error("Invalid sheet number = {}, for file = {}", sheetNumber, file.getName());
      throw new Exception("Invalid sheet number");
    }
    finally {
      // The sheet is returned after its workbook is closed; it was read from an input stream, so
      // no file is tied to it.
      workbook.close();
    }
  }

}
