/*
 * Checks that DexLoader.init copies the "plugin.jar" asset into the private "pluginLib" directory
 * only when no copy exists there, and that loadClass returns null for a missing class. The context
 * serves its assets from a hand-built zip laid out as an APK, so the copied bytes can be compared
 * with the source.
 */
package com.brivelia.dev.common.analytic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DexLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A context whose assets hold "plugin.jar" with the given bytes, as an APK would. */
    private Context contextWithJar(byte[] jar) throws Exception {
        File apk = tmp.newFile("plugin.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/plugin.jar"));
            zip.write(jar);
            zip.closeEntry();
        }
        // AssetManager's no-argument constructor and addAssetPath are reached by reflection; the
        // wrapped context below returns this manager from getAssets.
        final AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void initCopiesTheJarOnlyWhenAbsentAndAMissingClassLoadsAsNull() throws Exception {
        // Starts with the zip local-header signature but is far too short to hold any class.
        byte[] jar = {'P', 'K', 3, 4, 1, 2, 3};
        Context context = contextWithJar(jar);
        DexLoader loader = new DexLoader("plugin");
        File copy = new File(context.getDir("pluginLib", Context.MODE_PRIVATE), "plugin.jar");

        loader.init(context);
        assertArrayEquals(jar, Files.readAllBytes(copy.toPath()));

        // A one-byte marker: if the second init copied again, the original seven bytes would come
        // back.
        Files.write(copy.toPath(), new byte[]{9});
        loader.init(context);
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(copy.toPath()));

        assertNull(loader.loadClass(context, "com.example.plugin.Missing"));
    }
}
