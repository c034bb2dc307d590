/*
 * Formats coin balances as text: full digits with the locale's group separator, or, on a standard
 * screen aspect when the caller allows it, a shortened number followed by a localized suffix
 * looked up by key.
 */
package unnamed;

public class BalanceFormatter {

  private static final long BILLION_FACTOR = 10000000L;

  private static final long MILLION_FACTOR = 10000L;

  private NumberFormatter platformUrlHelper;

  private LocaleProvider playerSettings;

  private StringLookup textProvider;

  public BalanceFormatter(NumberFormatter uiProvider, LocaleProvider localeProvider, StringLookup esProvider) {
    this.platformUrlHelper = uiProvider;
    this.playerSettings = localeProvider;
    this.textProvider = esProvider;
  }

  public String formatBalance(long balance, boolean areMillionsUsed) {
    final String grouping = this.platformUrlHelper.getGroupSeparator();
    // The short form needs both conditions; any other aspect, or areMillionsUsed false, gives the
    // full number.
    if (this.playerSettings.getScreenAspect() == DeviceInfo.ScreenAspect.STANDARD && areMillionsUsed) {
      return formatShortBalance(balance);
    }
    return StringFormatUtils.formatNumber(balance, false, false, "", ".", grouping);
  }

  /** Callers' name for {@link #formatBalance}. */
  public String format(long balance, boolean areMillionsUsed) {
    return formatBalance(balance, areMillionsUsed);
  }

  private String formatShortBalance(long balance) {
    final String grouping = this.platformUrlHelper.getGroupSeparator();
    if (balance > 0) {
      // Digit count from log10: 5,000,000 gives 6.69 + 1, cut to 7, so the second branch divides
      // by MILLION_FACTOR to 500; 12,345,678,901 has 11 digits and is divided by BILLION_FACTOR to
      // 1234.
      int count = (int) (Math.log10(balance) + 1);
      if (count > 9) {
        long shortBalance = balance / BILLION_FACTOR;
        return StringFormatUtils.formatNumber(shortBalance, true, false, "", ".", grouping) + " " + this.textProvider.lookupInContext("loc_balance_billion_shortcut");
      } else if (count > 6) {
        long shortBalance = balance / MILLION_FACTOR;
        return StringFormatUtils.formatNumber(shortBalance, true, false, "", ".", grouping) + " " + this.textProvider.lookupInContext("loc_balance_million_shortcut");
      }
      return StringFormatUtils.formatNumber((double) balance, false, false, "", ".", grouping);
    }
    // Zero and negative balances never reach the digit count and come back as "0".
    return "0";
  }
}
