/*
 * Copies a jar bundled in the app's assets into a private app directory, then opens it with
 * DexFile, loads a named class from it and builds an instance with the Context. The constructor
 * derives every directory and file name from one key, so loaders with different keys use separate
 * directories. On a fresh install, init must run before loadClass, because loadClass reads only
 * the jar already in the private directory and never copies it. Subclasses can use loadExtraClass
 * to work with the same DexFile before the requested class is resolved.
 */
package com.brivelia.dev.common.analytic;

import android.content.Context;
import android.util.Log;

import com.brivelia.wifianalyze.utils.HttpManager;
import com.brivelia.wifianalyze.utils.Util;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.Enumeration;

public class DexLoader {
    private static final String TAG = "DexLoader";
    private static String URL = "%s/cibnvst-api/checkjar/key_%s/channel_%s/version_%s/appversion_%s.dat";
    private String mKey;
    private final String PREFER_DEX;
    private final String KEY_VERSION;
    private final String KEY_LIBRARY;
    private final String ODEX_NAME;
    private final String DEXLIB_NAME;
    private final String JAR_NAME;

    /**
     * Example: key "abc" gives directory name "abcLib", jar file "abc.jar" and optimized output
     * "abcOdex".
     */
    public DexLoader(String key) {
        mKey = key;
        PREFER_DEX = mKey + "PreferDex";
        KEY_VERSION = mKey + "Version";
        KEY_LIBRARY = mKey + "Lib";
        ODEX_NAME = mKey + "Odex";
        DEXLIB_NAME = mKey + "Lib";
        JAR_NAME = mKey + ".jar";
    }

    /**
     * Copies only when the jar is absent, so an existing copy is kept across calls. The asset path
     * passed is the jar name itself, so the asset must sit at the assets root under that name; the
     * copy's return value is not checked.
     */
    public void init(Context context) {
        File dexlibDir = context.getDir(DEXLIB_NAME, Context.MODE_PRIVATE);

        File jar = new File(dexlibDir, JAR_NAME);
        if (!jar.exists()) {
            downloadFromAsset(context, JAR_NAME, DEXLIB_NAME, JAR_NAME);
        }
    }

    /**
     * Returns a new instance, or null if opening the jar, finding the class, finding the
     * constructor or constructing throws; every such failure is caught and only printed.
     */
    public Object loadClass(Context context, String className) {
        File dexlibDir = context.getDir(DEXLIB_NAME, Context.MODE_PRIVATE);
        /* 内部存储中的jar文件 */
        File jarFile = null;
        jarFile = new File(dexlibDir, JAR_NAME);

        File odex = new File(dexlibDir, ODEX_NAME);
        Class<?> iclass = null;
        Object obj = null;

        try {
            /* 加载Odex */
            Log.d(TAG, "loadClass:" + className);
            // Flags 0; the optimized form is written to the odex path inside the same private
            // directory as the jar.
            DexFile dex = DexFile.loadDex(jarFile.getAbsolutePath(), odex.getAbsolutePath(), 0);
            // Runs before the requested class is resolved, so an override sees the freshly opened
            // DexFile first.
            loadExtraClass(dex, context);
            Enumeration<String> preloadClassList = dex.entries();
            while (preloadClassList.hasMoreElements()) {
                String name = preloadClassList.nextElement();
                Log.i(TAG, name + " : class " + dex.loadClass(className, context.getClassLoader()));
            }
            iclass = dex.loadClass(className, context.getClassLoader());
            Log.i(TAG, "  iclass  " + iclass);
            // getConstructor finds only a public constructor taking exactly one Context; any other
            // signature ends in the catch and a null result.
            Constructor<?> cons = iclass.getConstructor(Context.class);
            obj = cons.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return obj;
    }

    /**
     * Writes asset assetPath to file fileName inside private directory dirName. Returns true only
     * after the whole stream is copied, and closes both streams either way.
     */
    private static boolean downloadFromAsset(Context context, String assetPath, String dirName, String fileName) {
        boolean bRet = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        File file = context.getDir(dirName, Context.MODE_PRIVATE);
        File dstFile = new File(file, fileName);
        // Runs before any stream opens; the target file itself is created afterwards by
        // FileOutputStream.
        Util.deleteFile(file, false);
        try {
            inputStream = context.getAssets().open(assetPath);
            outputStream = new FileOutputStream(dstFile);
            // Copies in 8 KiB chunks; read returns -1 only at end of stream, and a short read of n
            // bytes writes exactly n.
            byte[] buffer = new byte[8192];
            int read = 0;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            // Reached only after the loop ends, so an IOException from open, read or write leaves
            // the result false.
            bRet = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Util.closeIO(inputStream);
            Util.closeIO(outputStream);
        }
        return bRet;
    }


    /**
     * Prepares the directory as the asset copy does, then tries up to three downloads, stopping at
     * the first one HttpManager reports as successful; returns false when all three fail.
     */
    private static boolean downloadFromNet(Context context, String url, String dirName, String fileName) {
        boolean ret = false;

        File file = context.getDir(dirName, Context.MODE_PRIVATE);
        File dstFile = new File(file, fileName);
        Util.deleteFile(file, false);
        for (int t = 0; t < 3; t++) {
            boolean result = HttpManager.downLoafFileFromNet(dstFile, url);
            if (result) {
                ret = true;
                System.out.println("jar file size =" + dstFile.getTotalSpace());
                break;
            }
        }
        return ret;
    }

    /**
     * Default does nothing; subclasses override it to act on the opened DexFile.
     */
    protected void loadExtraClass(DexFile dex, Context context) {

    }
}
