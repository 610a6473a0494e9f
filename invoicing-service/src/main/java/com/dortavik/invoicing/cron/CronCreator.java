package com.dortavik.invoicing.cron;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Builds the Spring cron (second minute hour day-of-month month day-of-week) of an automatic
 * invoice setting. It fires at midnight; AutoInvoicingScheduler evaluates it in IST.
 */
@Component
public class CronCreator {

  /**
   * The day-of-month entry meaning the last day of the month.
   */
  private static final String LAST_DAY = "L";
  private static final List<String> LAST_DAYS = Arrays.asList("28", "29", "30", "31");

  /**
   * PERTRIP runs every day. Otherwise month, dom and dow are comma lists in cron syntax, and a
   * blank one means every. "L" in dom becomes 28,29,30,31 at the end of the list, e.g. "15,L"
   * gives "15,28,29,30,31"; AutoInvoicingScheduler.isRunnableNow then skips those days unless one
   * is the month's last day or is listed in dom.
   */
  public String createCronExpression(String repeatsType, String month, String dom, String dow) {
    // getRepeatsType returns null for an unknown or null type, so such a setting falls through and
    // is built from month, dom and dow like MONTHLY.
    if (RepeatsType.PERTRIP == RepeatsType.getRepeatsType(repeatsType)) {
      return "0 0 0 * * *";
    }
    return String.join(" ", "0 0 0", StringUtils.isBlank(dom) ? "*" : dayOfMonth(dom),
        StringUtils.isBlank(month) ? "*" : month, StringUtils.isBlank(dow) ? "*" : dow);
  }

  private static String dayOfMonth(String dom) {
    // The ArrayList copy is needed because the list from Arrays.asList is fixed-size and remove
    // would throw.
    List<String> days = new ArrayList<>(Arrays.asList(dom.split(",")));
    if (!days.remove(LAST_DAY)) {
      return dom;
    }
    // Explicit 28 to 31 entries are dropped first so they are not listed twice, e.g. "30,L" gives
    // "28,29,30,31".
    days.removeAll(LAST_DAYS);
    days.addAll(LAST_DAYS);
    return String.join(",", days);
  }
}
