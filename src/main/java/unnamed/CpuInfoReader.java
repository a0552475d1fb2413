/*
 * Parses kernel text files into the shared CpuInfo and computes CPU usage as a difference between
 * two /proc/stat samples. readCpuInfo parses /proc/cpuinfo first, because the core count it finds
 * sets how many cpufreq folders are then read. The usage fields make each reader instance
 * stateful: the result of readCpuUsage depends on its previous call. Every file read goes through
 * FileUtil.readLines, so a missing file gives empty input rather than an exception.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the processor from /proc/cpuinfo, the clocks from cpufreq under /sys (the "cpu MHz" of
 * /proc/cpuinfo where a kernel has no cpufreq) and the usage from /proc/stat.
 */
public class CpuInfoReader {
    private static final String CPU_INFO = "/proc/cpuinfo";
    private static final String CPU_STAT = "/proc/stat";
    private static final String CPU_DIR = "/sys/devices/system/cpu/cpu";

    /**
     * The /proc/stat totals of the previous usage read; zero before the first.
     */
    private long lastTotal;
    private long lastIdle;

    /**
     * Fills the shared CpuInfo and returns it.
     */
    public CpuInfo readCpuInfo() {
        // The instance is shared, so a read updates what every CpuInfo.getInstance caller sees.
        CpuInfo cpuInfo = CpuInfo.getInstance();
        parseCpuInfo(FileUtil.readLines(CPU_INFO), cpuInfo);
        long maxKhz = 0;
        // Walks cpu0 up to coreCount-1. With no "processor" lines the count is 0 and no cpufreq
        // file is read.
        for (int i = 0; i < cpuInfo.coreCount; i++) {
            maxKhz = Math.max(maxKhz, readKhz(CPU_DIR + i + "/cpufreq/cpuinfo_max_freq"));
        }
        // A cpufreq maximum overrides the "cpu MHz" clock set by parseCpuInfo. For example,
        // 1512000 kHz becomes "1512 MHz". When every file is missing, the maximum stays 0 and the
        // earlier clock is kept.
        if (maxKhz > 0) {
            cpuInfo.clock = formatMhz(maxKhz / 1000.0);
        }
        return cpuInfo;
    }

    /**
     * One "processor" line per core. x86 names the chip in "model name", ARM in "Hardware"; ARM
     * gives "CPU architecture" and "CPU revision", x86 "stepping". The clock is the highest
     * "cpu MHz", if any.
     */
    void parseCpuInfo(List<String> lines, CpuInfo cpuInfo) {
        double maxMhz = 0;
        // Reset before counting, so a second read on the shared instance does not add to the
        // first.
        cpuInfo.coreCount = 0;
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if ("processor".equals(key)) {
                cpuInfo.coreCount++;
            } else if ("Hardware".equals(key)) {
                // "Hardware" always wins, whichever line comes first. "model name" fills chipName
                // only while it is still null. On the shared instance, that means a name from an
                // earlier read is kept.
                cpuInfo.chipName = value;
            } else if ("model name".equals(key) && cpuInfo.chipName == null) {
                cpuInfo.chipName = value;
            } else if ("vendor_id".equals(key)) {
                cpuInfo.vendor = value;
            } else if ("CPU architecture".equals(key)) {
                // A bare number becomes an ARM version, for example "8" to "ARMv8". A value such
                // as "AArch64" is kept as is.
                cpuInfo.architecture = value.matches("\\d+") ? "ARMv" + value : value;
            } else if (("CPU revision".equals(key) || "stepping".equals(key)) && cpuInfo.revision == null) {
                cpuInfo.revision = value;
            } else if ("cpu MHz".equals(key)) {
                maxMhz = Math.max(maxMhz, Double.parseDouble(value));
            }
        }
        if (maxMhz > 0) {
            cpuInfo.clock = formatMhz(maxMhz);
        }
    }

    /**
     * Each core's current clock, one entry per core of the shared CpuInfo.
     */
    public List readCurrentClocks() {
        // Values are kept in file order, so entry i is used as the fallback for core i.
        List<Double> cpuMhz = new ArrayList<Double>();
        for (String line : FileUtil.readLines(CPU_INFO)) {
            if (line.startsWith("cpu MHz")) {
                cpuMhz.add(Double.parseDouble(line.substring(line.indexOf(':') + 1).trim()));
            }
        }
        List clocks = new ArrayList();
        // Gives exactly coreCount entries, whatever the number of "cpu MHz" lines.
        for (int i = 0; i < CpuInfo.getInstance().getCoreCount(); i++) {
            long khz = readKhz(CPU_DIR + i + "/cpufreq/scaling_cur_freq");
            if (khz > 0) {
                clocks.add(formatMhz(khz / 1000.0));
            } else {
                // An offline core has no clock.
                clocks.add(formatMhz(i < cpuMhz.size() ? cpuMhz.get(i) : 0));
            }
        }
        return clocks;
    }

    /**
     * The busy share of all cores since the previous read (since boot on the first), 0 to 1.
     */
    public double readCpuUsage() {
        List<String> lines = FileUtil.readLines(CPU_STAT);
        return lines.isEmpty() ? 0 : computeUsage(lines.get(0));
    }

    /**
     * "cpu user nice system idle iowait irq softirq steal ...": idle and iowait are idle time.
     */
    double computeUsage(String statLine) {
        // fields[0] is the "cpu" label of the aggregate line, so the counters start at index 1.
        String[] fields = statLine.trim().split("\\s+");
        long total = 0;
        // Sums at most the eight counters from user to steal. Any later fields on the line are
        // left out of the total.
        for (int i = 1; i < fields.length && i <= 8; i++) {
            total += Long.parseLong(fields[i]);
        }
        // Indexes 4 and 5 are idle and iowait. Worked example: previous total 1000 and idle 800,
        // now 1100 and 850. Then totalDelta is 100 and idleDelta is 50, so the usage is 0.5.
        long idle = Long.parseLong(fields[4]) + Long.parseLong(fields[5]);
        long totalDelta = total - lastTotal;
        long idleDelta = idle - lastIdle;
        lastTotal = total;
        lastIdle = idle;
        // A delta of zero or less gives 0, for example when two reads fall within the same kernel
        // tick. This also avoids dividing by zero.
        return totalDelta <= 0 ? 0 : (double) (totalDelta - idleDelta) / totalDelta;
    }

    private static long readKhz(String path) {
        List<String> lines = FileUtil.readLines(path);
        // cpufreq files hold a single number in kHz on their first line. A missing file gives 0,
        // which callers treat as "no value".
        return lines.isEmpty() ? 0 : Long.parseLong(lines.get(0).trim());
    }

    private static String formatMhz(double mhz) {
        // Rounds to whole MHz with Locale.US digits, for example 1512.4 becomes "1512 MHz".
        return String.format(Locale.US, "%d MHz", Math.round(mhz));
    }
}
