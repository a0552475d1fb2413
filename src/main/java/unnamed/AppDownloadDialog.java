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
import com.brivelia.wifianalyze.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an app's APK with a progress bar, then hands the file to the package installer. A failed
 * download is shown in the dialog.
 */
public class AppDownloadDialog extends Dialog implements Runnable {
    private Activity activity;
    private AppInfo app;
    private TextView text;
    private ProgressBar progressBar;
    private Handler handler = new Handler(Looper.getMainLooper());

    public AppDownloadDialog(Activity activity, AppInfo app) {
        super(activity, R.style.app_download_dialog);
        this.activity = activity;
        this.app = app;
        setContentView(R.layout.dialog_app_download);
        text = (TextView) findViewById(R.id.app_download_text);
        text.setText(activity.getString(R.string.app_download_loading, app.getName()));
        progressBar = (ProgressBar) findViewById(R.id.app_download_progress);
    }

    @Override
    public void show() {
        super.show();
        ThreadManager.execute(this);
    }

    @Override
    public void run() {
        final File file = new File(activity.getExternalCacheDir(), app.getPackageName() + ".apk");
        InputStream in = null;
        OutputStream out = null;
        try {
            Response response = HttpManager.getManager().getHttp()
                    .newCall(new Request.Builder().url(app.getDownloadUrl()).build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code());
            }
            long total = response.body().contentLength();
            in = response.body().byteStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (total > 0) {
                    final int progress = (int) (done * 100 / total);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                        }
                    });
                }
            }
            out.flush();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    text.setText(activity.getString(R.string.app_download_failed, app.getName()));
                }
            });
        } finally {
            Util.closeIO(in);
            Util.closeIO(out);
        }
    }
}
