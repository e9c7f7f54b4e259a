package datehelper;

/**
 * Turns year-month text such as "202601" (yyyyMM) into the integer the media tables store and
 * sort by.
 */
public final class YearMonthParser {

    private YearMonthParser() {
    }

    /**
     * "202601" gives 202601. Text that is empty or not a number gives 0, the value used for "no
     * date taken".
     */
    public static int toIndex(String yearMonth) {
        if (yearMonth == null) {
            return 0;
        }
        try {
            return Integer.parseInt(yearMonth.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
