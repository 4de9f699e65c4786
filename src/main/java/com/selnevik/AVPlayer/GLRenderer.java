/*
 * Renders the single, id-less video view by handing each frame draw to native code. A size change
 * first sets up the native view and then the GL viewport. The zoom and translation are static, are
 * set through zoom (called by NativeAgent.zoomView), and are read at every draw.
 */
package com.selnevik.AVPlayer;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.selnevik.NativeAgent;
import com.selnevik.utils.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {

    private static final Log LOG = Log.getLog();

    /**
     * Defaults to a zoom of 1 with zero translation until zoom is called.
     */
    private static float zoom_ratio = 1f;
    private static float translationX;
    private static float translationY;


    @Override
    public void onDrawFrame(GL10 gl) {
        // Called only when a render is requested, since the surface uses RENDERMODE_WHEN_DIRTY.
        NativeAgent.getInstance().StepView(zoom_ratio, translationX, translationY);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LOG.e("width =="+width);
        NativeAgent.getInstance().InitView(width, height);
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 0);
    }

    /**
     * Takes effect at the next requested frame, not right away.
     */
    public static void zoom(float zoomRatio, float translationX, float translationY) {
        GLRenderer.zoom_ratio = zoomRatio;
        GLRenderer.translationX = translationX;
        GLRenderer.translationY = translationY;
    }
}
