/*
 * Holds the processor details for the device screen in one shared, lazily made instance.
 * CpuInfoReader writes the package-private fields directly, and the getters only read them. The
 * brand logo is picked by searching the chip name and vendor for known brand words.
 */
package unnamed;

import com.brivelia.wifianalyze.R;

import java.util.Locale;

/**
 * What /proc/cpuinfo and cpufreq tell of the processor. CpuInfoReader.readCpuInfo fills the
 * shared instance.
 */
public class CpuInfo {
    private static CpuInfo instance;

    /**
     * Brand words looked for in the chip name and vendor, and the logo of each.
     */
    private static final String[] BRANDS = {"amlogic", "rockchip", "allwinner", "hisilicon", "mstar", "mediatek", "intel", "amd"};
    /**
     * Kept index-aligned with BRANDS: entry i is the logo for BRANDS[i]. Adding a brand means
     * adding to both arrays at the same place.
     */
    private static final int[] BRAND_LOGOS = {R.drawable.core_logo_amlogic, R.drawable.core_logo_rockchip,
            R.drawable.core_logo_allwinner, R.drawable.core_logo_hisilicon, R.drawable.core_logo_mstar,
            R.drawable.core_logo_mediatek, R.drawable.core_logo_intel, R.drawable.core_logo_amd};

    /**
     * These fields are package-private so CpuInfoReader can fill them without setters. They
     * persist between reads because the instance is shared.
     */
    String chipName;
    String vendor;
    String architecture;
    /**
     * parseCpuInfo resets this to 0 and counts it up again on every read.
     */
    int coreCount;
    String revision;
    String technology;
    String clock;

    public static synchronized CpuInfo getInstance() {
        if (instance == null) {
            instance = new CpuInfo();
        }
        return instance;
    }

    /**
     * Valid once a read found at least one core.
     */
    public boolean isValid() {
        return coreCount > 0;
    }

    public String getChipName() {
        return chipName;
    }

    public String getArchitecture() {
        return architecture;
    }

    /**
     * The architecture the runtime reports, for kernels whose cpuinfo names none.
     */
    public String getDefaultArchitecture() {
        return System.getProperty("os.arch");
    }

    public int getCoreCount() {
        return coreCount;
    }

    public String getRevision() {
        return revision;
    }

    /**
     * The process (nm); cpuinfo does not give it, so it stays empty.
     */
    public String getTechnology() {
        return technology;
    }

    public String getClock() {
        return clock;
    }

    public int getBrandLogo() {
        // A null name or vendor joins as the text "null". For example, chipName "Amlogic S905X"
        // with a null vendor gives "amlogic s905x null", which matches "amlogic". The first brand
        // in array order wins, and no match gives the default logo.
        String name = (chipName + " " + vendor).toLowerCase(Locale.US);
        for (int i = 0; i < BRANDS.length; i++) {
            if (name.contains(BRANDS[i])) {
                return BRAND_LOGOS[i];
            }
        }
        return R.drawable.core_logo_default;
    }
}
