/*
 * Showing the dialog starts run on the shared pool, which downloads the APK into the app's
 * external cache under the package name. Progress and the outcome are posted to handler, because
 * views may only be touched on the main thread. On success the dialog closes and a view intent
 * opens the file. On failure the bar hides, the text changes and the dialog stays open.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.utils.HttpManager;
import com.brivelia.wifianalyze.utils.ThreadManager;

import java.io.File;

/**
 * Downloads an app's APK with a progress bar, then hands the file to the package installer. A failed
 * download is shown in the dialog.
 */
public class AppDownloadDialog extends Dialog implements Runnable {
    private Activity activity;
    private AppInfo app;
    private TextView text;
    private ProgressBar progressBar;
    /**
     * Bound to the main looper, so every post below runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public AppDownloadDialog(Activity activity, AppInfo app) {
        super(activity, R.style.app_download_dialog);
        this.activity = activity;
        this.app = app;
        setContentView(R.layout.dialog_app_download);
        text = (TextView) findViewById(R.id.app_download_text);
        // The loading string takes the app name as its format argument.
        text.setText(activity.getString(R.string.app_download_loading, app.getName()));
        progressBar = (ProgressBar) findViewById(R.id.app_download_progress);
    }

    @Override
    public void show() {
        super.show();
        // super.show runs first so the dialog is on screen before any progress arrives.
        ThreadManager.execute(this);
    }

    @Override
    public void run() {
        // A package always maps to the same file name, so downloading it again overwrites the
        // earlier file.
        final File file = new File(activity.getExternalCacheDir(), app.getPackageName() + ".apk");
        boolean downloaded = HttpManager.downLoafFileFromNet(file, app.getDownloadUrl(), new HttpManager.ProgressListener() {
            @Override
            public void onProgress(final int percent) {
                // onProgress is called on the pool thread, hence the post.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(percent);
                    }
                });
            }
        });
        if (downloaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Dismissed first, so the finished dialog is gone before the install screen
                    // opens.
                    dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The package archive MIME type is what sends the file to the package
                    // installer.
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The dialog is not dismissed on failure, so the failure text stays visible.
                    progressBar.setVisibility(View.INVISIBLE);
                    text.setText(activity.getString(R.string.app_download_failed, app.getName()));
                }
            });
        }
    }
}
