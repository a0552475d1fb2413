/*
 * A plain mutable holder for one recommended app, filled field by field through setters. The
 * strings start as null and the resource ids as 0 until set. AppDownloadDialog reads the name, the
 * download URL and the package name, and the package name also names the saved APK file.
 */
package unnamed;

/**
 * One recommended app: the option view that shows it, its name and icon, its package and the URL
 * its APK downloads from.
 */
public class AppInfo {
    private int viewId;
    private String name;
    private int iconRes;
    private String packageName;
    private String downloadUrl;

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Passed to the HTTP request as it is. An unparseable URL makes the download fail with false.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
