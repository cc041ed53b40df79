/*
 * Static settings: two flags off by default and four spinner labels, each with its choices at the
 * same index in spinnerValues, plus an empty Vector.
 */
package unnamed;

import java.util.Vector;

public final class UiLabels implements Game {
    public static boolean immortal = false;

    public static boolean infiniteAmmo = false;
    private static final String[] spinnerOptions = {"Người chơi bất tử:", "Vũ khí:", "Đạn:", "Hiện thứ tự:"};
    private static final String[][] spinnerValues = {{"Tắt", "Bật"}, {"Giữ nguyên", "Nhận tất cả", "Xóa sạch"}, {"Tiêu hao", "Không tiêu hao"}, {"Không", "Có"}};

    private static Vector spinnerTemp = new Vector();
}
