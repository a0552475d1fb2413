/*
 * Plain JUnit tests of the readers that parse /proc/cpuinfo lines, /proc/stat cpu lines and
 * /proc/meminfo lines, and of SizeFormatter's 1024-based sizes. Each feeds fixed text to the
 * parsing method, so no device or Robolectric is needed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brivelia.wifianalyze.R;

import java.util.Arrays;

import org.junit.Test;

public class SystemReadersTest {

    @Test
    public void cpuInfoOfX86AndArm() {
        CpuInfo x86 = new CpuInfo();
        // Two processor blocks give 2 cores; chip name, revision and clock come from the first
        // block, so stepping 2 and 1800 MHz are ignored, and 2445.422 is cut to "2445 MHz"; with
        // no "CPU architecture" line the architecture stays null.
        new CpuInfoReader().parseCpuInfo(Arrays.asList("processor\t: 0", "vendor_id\t: AuthenticAMD",
                "model name\t: AMD EPYC", "stepping\t: 1", "cpu MHz\t\t: 2445.422", "", "processor\t: 1",
                "vendor_id\t: AuthenticAMD", "model name\t: AMD EPYC", "stepping\t: 2", "cpu MHz\t\t: 1800.000"), x86);
        assertEquals(2, x86.getCoreCount());
        assertEquals("AMD EPYC", x86.getChipName());
        assertEquals("1", x86.getRevision());
        assertEquals("2445 MHz", x86.getClock());
        assertNull(x86.getArchitecture());
        assertEquals(R.drawable.core_logo_amd, x86.getBrandLogo());

        CpuInfo arm = new CpuInfo();
        // The capitalised "Processor" line is not counted, so three lowercase lines give 3 cores;
        // "CPU architecture: 8" reads as "ARMv8", Hardware gives the chip name, and no MHz line
        // leaves the clock null.
        new CpuInfoReader().parseCpuInfo(Arrays.asList("Processor\t: AArch64 Processor rev 4 (aarch64)",
                "processor\t: 0", "CPU architecture: 8", "CPU revision\t: 4", "processor\t: 1", "processor\t: 2",
                "CPU revision\t: 4", "Hardware\t: Amlogic"), arm);
        assertEquals(3, arm.getCoreCount());
        assertEquals("Amlogic", arm.getChipName());
        assertEquals("ARMv8", arm.getArchitecture());
        assertEquals("4", arm.getRevision());
        assertNull(arm.getClock());
        assertEquals(R.drawable.core_logo_amlogic, arm.getBrandLogo());
        // A chip name that matches no known brand falls back to the default logo.
        arm.chipName = "sun50iw1p1";
        assertEquals(R.drawable.core_logo_default, arm.getBrandLogo());
    }

    @Test
    public void cpuUsageSinceBootThenSincePreviousRead() {
        CpuInfoReader reader = new CpuInfoReader();
        // user nice system idle iowait irq softirq steal: 1000 in all, 800 idle.
        assertEquals(0.2, reader.computeUsage("cpu  100 0 100 700 100 0 0 0 0 0"), 1e-9);
        // 600 more, of which 300 idle.
        assertEquals(0.5, reader.computeUsage("cpu  400 0 100 1000 100 0 0 0 0 0"), 1e-9);
        // The same totals again mean no time has passed, and usage is expected to be 0.
        assertEquals(0, reader.computeUsage("cpu  400 0 100 1000 100 0 0 0 0 0"), 1e-9);
    }

    @Test
    public void memTotalInBytes() {
        // MemTotal is found wherever it sits among the lines and its kB are turned into bytes:
        // 2048000 × 1024.
        assertEquals(2048000L * 1024, new MemoryReader().parseMemInfo(Arrays.asList(
                "MemFree:          512000 kB", "MemTotal:        2048000 kB", "MemAvailable:    1024000 kB")).getTotalSize());
    }

    @Test
    public void sizesInUnitsOf1024() {
        // Below 1024 bytes stays in B with no decimals; formatBytes gives one decimal and
        // formatSize the count asked for, so 1.005 MB rounds to "1.01" and 2 << 50 bytes shows as
        // 2048.0 TB, TB being the largest unit.
        assertEquals("1023 B", SizeFormatter.formatSize(1023, 2));
        assertEquals("1.5 KB", SizeFormatter.formatBytes(1536));
        assertEquals("1.50 GB", SizeFormatter.formatSize(1610612736L, 2));
        assertEquals("1.01 MB", SizeFormatter.formatSize(1.005 * 1024 * 1024, 2));
        assertEquals("2048.0 TB", SizeFormatter.formatBytes(2L << 50));
    }
}
