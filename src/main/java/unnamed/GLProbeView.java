/*
 * One-shot GL probe. Setting itself as renderer starts the GL thread. When the surface is created,
 * it reads the renderer name into GpuInfo and finishes its hosting activity. It never draws.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the GL renderer into GpuInfo once its surface is created, then ends its activity.
 */
public class GLProbeView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public GLProbeView(Context context) {
        super(context);
        // The renderer must be set before the view is attached; setting it starts the GL thread.
        setRenderer(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread, where a GL context is current, which is needed for glGetString.
        // getContext must be the hosting Activity, or this cast fails.
        GpuInfo.getInstance().setRenderer(gl.glGetString(GL10.GL_RENDERER));
        ((Activity) getContext()).finish();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
