package unnamed;

import java.util.List;

/**
 * The board's product name: the device-tree model on ARM boards, the DMI product name on x86.
 */
public class ProductInfoReader {
    private static final String[] PRODUCT_FILES = {"/proc/device-tree/model", "/sys/class/dmi/id/product_name"};

    /**
     * Null when neither file gives a name.
     */
    public String readProductName() {
        for (String path : PRODUCT_FILES) {
            List<String> lines = FileUtil.readLines(path);
            // The device-tree string ends with a NUL.
            String name = lines.isEmpty() ? "" : lines.get(0).replace("\u0000", "").trim();
            if (name.length() > 0) {
                return name;
            }
        }
        return null;
    }
}
