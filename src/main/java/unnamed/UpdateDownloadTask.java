package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;

import com.brivelia.tvman.activity.HomeActivity;
import com.brivelia.wifianalyze.utils.HttpManager;
import com.brivelia.wifianalyze.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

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
        final File apk = new File(activity.getExternalCacheDir(), "update.apk");
        InputStream in = null;
        OutputStream out = null;
        try {
            Response response = HttpManager.getManager().getHttp().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                return;
            }
            long total = response.body().contentLength();
            in = response.body().byteStream();
            out = new FileOutputStream(apk);
            progressBar.setMax(100);
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (total > 0) {
                    progressBar.setProgress((int) (done * 100 / total));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            Util.closeIO(in);
            Util.closeIO(out);
        }
        HomeActivity.getHandler(activity).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
    }
}
