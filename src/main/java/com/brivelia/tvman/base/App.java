/*
 * Lazily creates one App and holds the screenshot folder paths plus a slot for a MountListener.
 * The folder path is computed statically from external storage when the class loads. init only
 * creates that directory through FileUtil, and the listener is stored and handed back unchanged.
 */
package com.brivelia.tvman.base;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import unnamed.FileUtil;
import unnamed.MountListener;

/**
 * The app's one environment: where screenshots go and the listener that re-lists the screenshot
 * grid. The folder is known without a context, so screens started on their own can use it too.
 */
public class App {
    private static App instance;

    /**
     * The screenshot buttons write here and the screenshot manager lists this folder.
     */
    public static String screenshotDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "screenshot";
    /**
     * Starts equal to screenshotDir. Both fields are public and reassignable, so later changing
     * one does not move the other.
     */
    public static String screenshotPath = screenshotDir;

    /**
     * Null until setMountListener is called.
     */
    private MountListener mountListener;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    /**
     * Called once by the home screen; makes sure the screenshot folder exists.
     */
    public void init(Context context) {
        FileUtil.createDirectory(context, screenshotDir);
    }

    public MountListener getMountListener() {
        return mountListener;
    }

    public void setMountListener(MountListener mountListener) {
        this.mountListener = mountListener;
    }
}
