/*
 * Reads the total memory from /proc/meminfo into a small value object.
 */
package unnamed;

import java.util.List;

/**
 * Reads the memory totals from /proc/meminfo.
 */
public class MemoryReader {
    private static final String MEM_INFO = "/proc/meminfo";

    public MemInfo readMemInfo() {
        return parseMemInfo(FileUtil.readLines(MEM_INFO));
    }

    /**
     * "MemTotal:  2048000 kB": the kernel counts in kB (1024 bytes).
     */
    MemInfo parseMemInfo(List<String> lines) {
        // Without a MemTotal line, the total stays 0.
        MemInfo memInfo = new MemInfo();
        for (String line : lines) {
            if (line.startsWith("MemTotal:")) {
                String[] fields = line.substring(line.indexOf(':') + 1).trim().split("\\s+");
                // Worked example: "2048000 kB" becomes 2048000 × 1024 = 2097152000 bytes.
                memInfo.totalSize = Long.parseLong(fields[0]) * 1024;
            }
        }
        return memInfo;
    }

    public static class MemInfo {
        private long totalSize;

        /**
         * In bytes.
         */
        public long getTotalSize() {
            return totalSize;
        }
    }
}
