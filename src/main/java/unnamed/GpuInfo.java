package unnamed;

/**
 * The GL renderer, filled by GLProbeView once OpenGLActivity has a surface.
 */
public class GpuInfo {
    private static GpuInfo instance;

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

    public void setRenderer(String renderer) {
        this.renderer = renderer;
    }
}
