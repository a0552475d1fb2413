/*
 * Checks that OpenGLActivity's probe view, once its surface is created, stores the GL renderer
 * string in the shared GpuInfo and finishes the activity. A dynamic proxy plays the GL10
 * interface, answering glGetString(GL_RENDERER) with "Test GPU" and null to every other call, and
 * the previous renderer is put back afterwards so other tests see the real value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.brivelia.tvman.activity.OpenGLActivity;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenGLActivityTest {

    @Test
    public void probeReadsTheRendererThenEndsTheScreen() {
        OpenGLActivity activity = Robolectric.setupActivity(OpenGLActivity.class);
        // The probe is the first child of the activity's content view.
        GLProbeView probe = (GLProbeView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric has no GL context: the surface's GL stands in, answering the renderer.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
                (proxy, method, args) -> "glGetString".equals(method.getName()) && (Integer) args[0] == GL10.GL_RENDERER ? "Test GPU" : null);
        String before = GpuInfo.getInstance().getRenderer();
        // The probe is called directly with a null EGLConfig, as no real surface is ever created
        // here.
        probe.onSurfaceCreated(gl, null);
        assertEquals("Test GPU", GpuInfo.getInstance().getRenderer());
        assertTrue(activity.isFinishing());
        GpuInfo.getInstance().setRenderer(before);
    }
}
