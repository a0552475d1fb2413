/*
 * Runs the APK download on whatever thread executes it. The file goes to a fixed name in the
 * external cache, and each progress callback sets the bar's percent. Only a successful download
 * posts the install request to the home screen's handler.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;

import com.brivelia.tvman.activity.HomeActivity;
import com.brivelia.wifianalyze.utils.HttpManager;

import java.io.File;

/**
 * Downloads the update APK, moving the progress bar as bytes arrive, then starts the installer on
 * the file.
 */
public class UpdateDownloadTask implements Runnable {

    private final HomeActivity activity;
    private final String url;
    private final ProgressBar progressBar;

    public UpdateDownloadTask(HomeActivity activity, String url, ProgressBar progressBar) {
        this.activity = activity;
        this.url = url;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        // One fixed name, so each download replaces the previous file.
        final File apk = new File(activity.getExternalCacheDir(), "update.apk");
        // A max of 100 matches the percent values the listener receives.
        progressBar.setMax(100);
        boolean downloaded = HttpManager.downLoafFileFromNet(apk, url, new HttpManager.ProgressListener() {
            @Override
            public void onProgress(int percent) {
                progressBar.setProgress(percent);
            }
        });
        if (!downloaded) {
            // A failed download ends here, with no install and no message.
            return;
        }
        HomeActivity.getHandler(activity).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The APK MIME type routes the file to the package installer.
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
    }
}
