/*
 * Runs the update check off the main thread. It reads the installed version code, formats it with
 * the package name into the check URL, fetches the answer and parses it as JSON. Only a
 * versionCode above the installed one goes further, and the panel is then shown through the home
 * screen's handler with the answer's fields.
 */
package unnamed;

import android.content.pm.PackageManager;

import com.brivelia.tvman.activity.HomeActivity;
import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the update server (the update_check_url setting) for the newest version and, when it is
 * newer than the installed one, shows the home screen's update panel.
 */
public class UpdateCheckThread extends Thread {

    private final HomeActivity activity;

    public UpdateCheckThread(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // The setting is a format string that receives the package name and then the installed
            // version code.
            String url = String.format(activity.getString(R.string.update_check_url), activity.getPackageName(), installed);
            String answer = Util.httpGet(url);
            if (answer.isEmpty()) {
                // An empty answer (the server offers no update): nothing to read.
                return;
            }
            final JSONObject update = new JSONObject(answer);
            // A missing versionCode reads as 0, so it never offers an update.
            if (update.optInt("versionCode") <= installed) {
                return;
            }
            HomeActivity.getHandler(activity).post(new Runnable() {
                @Override
                public void run() {
                    // Absent keys give false for forced and empty strings for the rest.
                    HomeActivity.showUpdateFrom(activity, update.optBoolean("forced"), update.optString("url"),
                            update.optString("content"), update.optString("versionName"), update.optString("size"));
                }
            });
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            // No answer, or one that can't be read: no update is offered.
            e.printStackTrace();
        }
    }
}
