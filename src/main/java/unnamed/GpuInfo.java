/*
 * Shared holder for the GL renderer name.
 */
package unnamed;

/**
 * The GL renderer, filled by GLProbeView once OpenGLActivity has a surface.
 */
public class GpuInfo {
    private static GpuInfo instance;

    /**
     * Stays "Unknown" until GLProbeView has run.
     */
    private String renderer = "Unknown";

    public static synchronized GpuInfo getInstance() {
        if (instance == null) {
            instance = new GpuInfo();
        }
        return instance;
    }

    public String getRenderer() {
        return renderer;
    }

    /**
     * A driver that names no renderer leaves it unknown.
     */
    public void setRenderer(String renderer) {
        if (renderer != null) {
            this.renderer = renderer;
        }
    }
}
