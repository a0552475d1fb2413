/*
 * Stand-in for Tencent's MMKV key-value store (README: stubs/). The served MMKV AAR carries a
 * native library built for devices that does not load on the JVM under Robolectric, so this keeps
 * the same calls on the platform's SharedPreferences, in a file named "mmkv.default".
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context sContext;
    private final SharedPreferences mPreferences;

    private MMKV(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Returns the folder the store lives in.
     */
    public static String initialize(Context context) {
        // Returns the platform's shared_prefs folder, whereas the real MMKV returns its own root
        // folder under the app's files folder.
        sContext = context.getApplicationContext();
        return sContext.getFilesDir().getParent() + "/shared_prefs";
    }

    public static MMKV defaultMMKV() {
        if (sContext == null) {
            throw new IllegalStateException("MMKV.initialize has not been called");
        }
        return new MMKV(sContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
    }

    public MMKV putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
        return this;
    }
}
