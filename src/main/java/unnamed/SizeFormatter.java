/*
 * Turns sizes into short strings by dividing by 1024 until the value is below 1024 or the unit is
 * TB.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Byte counts as text in 1024 steps: B, KB, MB, GB, TB.
 */
public class SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * With one decimal.
     */
    public static String formatBytes(long bytes) {
        return formatSize(bytes, 1);
    }

    /**
     * With the given number of decimals, rounded half up; whole bytes below 1 KB.
     */
    public static String formatSize(double size, int scale) {
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        if (unit == 0) {
            scale = 0;
        }
        // For example, 1280 bytes become 1.25 and then "1.3 KB" at scale 1, while 1000 stays "1000
        // B"; from 1024 TB up the division stops and the unit stays TB.
        return BigDecimal.valueOf(size).setScale(scale, RoundingMode.HALF_UP).toPlainString() + " " + UNITS[unit];
    }
}
