/*
 * Draws one device's video by handing each frame to native code under that device's id. A surface
 * size change first sets up the native view for the id, then sets the GL viewport. Each draw
 * passes the zoom ratio and translation, which are static and so shared by every instance; zoom
 * writes them.
 */
package com.selnevik.AVPlayer;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.selnevik.NativeAgent;
import com.selnevik.utils.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeviecesGLRenderer implements GLSurfaceView.Renderer {

    private static final Log LOG = Log.getLog();

    /**
     * Starts at no zoom (1) with zero translation until zoom is called.
     */
    private static float zoom_ratio = 1f;
    private static float translationX;
    private static float translationY;
    private String deviceId;

    public DeviecesGLRenderer(String deviecId) {
        deviceId = deviecId;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Runs on the GL thread only when a render is requested, because NativeAgent sets
        // RENDERMODE_WHEN_DIRTY on this renderer's surface.
        NativeAgent.getInstance().StepViewGlRender(deviceId, zoom_ratio, translationX, translationY);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The native view for this id is sized before the viewport, so the next draw uses the new
        // dimensions.
        NativeAgent.getInstance().InitDeviceView(deviceId,width, height);
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 0);
    }

    /**
     * Written on the caller's thread and read on the GL thread at the next draw; no redraw is
     * requested here.
     */
    public static void zoom(float zoomRatio, float translationX, float translationY) {
        DeviecesGLRenderer.zoom_ratio = zoomRatio;
        DeviecesGLRenderer.translationX = translationX;
        DeviecesGLRenderer.translationY = translationY;
    }

    public void clear() {
        GLES20.glClearColor(0,0,0,0);
    }
}
