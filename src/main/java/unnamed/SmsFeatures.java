/*
 * Static SMS tables: four destination and message pairs, a repeat count per pair at the same
 * index, four Vietnamese error messages, divider characters, and a support flag off by default.
 */
package unnamed;

public final class SmsFeatures {
    private static String[][] smsData = {{"19900000000", "sb 0"}, {"19900000000", "sb 1"}, {"19900000000", "sb 2"}, {"19900000000", "sb 3"}};
    private static int[] smsRepeat = {4, 2, 2, 2};

    private static String[] smsErrors = {"Tính năng kích hoạt qua SMS không khả dụng.", "Tính năng cứu trợ qua SMS không khả dụng.", "Tính năng mua qua SMS không khả dụng.", "Tính năng mua tiền qua SMS không khả dụng."};
    private static char[] divider = new char[]{(char) 12290, (char) 65292, (char) 65281, ':'};

    public static boolean smsSupported = false;
}
