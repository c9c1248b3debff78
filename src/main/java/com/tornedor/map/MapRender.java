/*
 * Passes the map view's rendering and user commands straight to native functions in the mapview
 * library, which is loaded when the class is initialised. GLSurfaceView calls the three renderer
 * callbacks on its GL thread: onSurfaceCreated hands the native side the assets, shop id and
 * storage path, onSurfaceChanged gives it the viewport size, and onDrawFrame draws each frame. The
 * public command methods add no logic of their own and forward their arguments unchanged.
 */
package com.tornedor.map;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MapRender implements GLSurfaceView.Renderer {
    private AssetManager assetMgr;
    private String mShopId;
    static {
        // Runs once per class load, so every native method below has its implementation available
        // before any instance exists.
        System.loadLibrary("mapview");
    }

    public MapRender(Context context, String shopId){
        // Kept so the native init can read bundled assets once the GL surface exists.
        this.assetMgr = context.getAssets();
        this.mShopId = shopId;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // GLSurfaceView calls this again whenever a new EGL context is created, so native init can
        // run more than once; the last argument is the external storage root path.
        glesInit(assetMgr, mShopId, Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        glesResize(width,height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        glesRender();
    }

    public void zoom(float dist){
        this.glesZoom(dist);
    }

    public void click(float x, float y){
        this.glesClick(x, y);
    }

    public void move(float deltaX, float deltaY){
        this.glesMove(deltaX, deltaY);
    }

    public void locate(float x, float y, float angle){
        this.glesLocate(x, y, angle);
    }

    public void mark(String locationId){
        this.glesMark(locationId);
    }

    public void floor(int level){
        this.glesFloor(level);
    }

    public void nav(String id){
        this.glesNav(id);
    }

    private native void glesInit(AssetManager am, String shopId, String fileDir);
    private native void glesResize(int width, int height);
    private native void glesRender();
    private native void glesClick(float x, float y);
    private native void glesLocate(float x, float y, float angle);
    private native void glesMark(String locationId);
    private native void glesZoom(float dist);
    private native void glesMove(float x, float y);
    private native void glesFloor(int level);
    private native void glesNav(String id);
}
