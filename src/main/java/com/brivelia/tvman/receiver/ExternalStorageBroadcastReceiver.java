/*
 * Tracks mounted storage in a static list of raw mount paths: a media-mounted broadcast adds the
 * intent's path and sends MOUNT_ACTION so listeners can read the list again, and media-removed
 * drops the path. getMountPaths returns a new list with each path resolved for the device model.
 */
package com.brivelia.tvman.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExternalStorageBroadcastReceiver extends BroadcastReceiver {

    public static final String MOUNT_ACTION = "com.brivelia.mount";
    private static List mountPaths = new ArrayList();

    private static String resolveMountPath(String mountPath){
        String name = Build.MODEL;
        if("GIEC_R9".equals(name)) {
            File file = new File(mountPath);
            File[] list = file.listFiles();
            // On this model the usable path is the first entry inside the mount point, not the
            // mount point itself; an empty or unreadable drive keeps the mount point.
            return list == null || list.length == 0 ? mountPath : list[0].getAbsolutePath();

        } else {
            return mountPath;
        }
    }

    public static List getMountPaths() {
        List result = new ArrayList();
        for (String mountPath : (List<String>) mountPaths) {
            result.add(resolveMountPath(mountPath));
        }
        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry a data URI; its path is used for both actions.
        String path = intent.getData().getPath();
        if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            // A path mounted twice is stored twice, and remove drops only the first copy.
            mountPaths.add(path);
            context.sendBroadcast(new Intent(MOUNT_ACTION));
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
            mountPaths.remove(path);
        }
        Log.d("big", "show mount-->" + intent.getAction() + "--" + path + "--model-->" + Build.MODEL);
    }

}
