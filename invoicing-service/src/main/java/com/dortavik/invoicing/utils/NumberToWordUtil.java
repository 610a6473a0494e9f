package com.dortavik.invoicing.utils;

import com.ibm.icu.text.RuleBasedNumberFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import org.apache.commons.lang.WordUtils;

public class NumberToWordUtil {

  /**
   * Amount in words, Indian style, e.g. 123456.50 gives
   * "Rupees One Lakh Twenty-three Thousand Four Hundred Fifty-six And Fifty Paise Only".
   */
  public static String convertToWord(BigDecimal amount) {
    // A new formatter per call: ICU formatters are not thread-safe.
    RuleBasedNumberFormat spellout =
        new RuleBasedNumberFormat(new Locale("en", "IN"), RuleBasedNumberFormat.SPELLOUT);
    BigDecimal rounded = amount.setScale(2, RoundingMode.HALF_UP);
    // The fraction in whole paise: 123456.50 leaves 0.50, moved two places to 50. longValue on the
    // next line drops the fraction, so rupees and paise are spelled separately.
    long paise = rounded.remainder(BigDecimal.ONE).movePointRight(2).longValue();
    String words = "rupees " + spellout.format(rounded.longValue());
    if (paise != 0) {
      words += " and " + spellout.format(paise) + " paise";
    }
    return WordUtils.capitalize(words + " only");
  }
}
