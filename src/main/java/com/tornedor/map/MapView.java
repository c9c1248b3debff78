/*
 * Hosts a MapRender in a GLSurfaceView that redraws only on request and turns single-finger
 * touches into clicks or drags. Nothing is set up until setMapRender supplies the renderer, which
 * also installs OpenGL ES 3.0 and the touch listener. Each command forwards to the renderer and
 * then asks for a redraw. That redraw is dropped when the device lacks ES 3.0 and no renderer was
 * installed.
 */
package com.tornedor.map;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class MapView extends GLSurfaceView {
    private final int CONTEXT_CLIENT_VERSION = 3;//3.0版本以上设备支持
    private MapRender mMapRender; //自定义的渲染器
    /**
     * Down and up positions of the current gesture, shared between separate touch events through
     * the listener.
     */
    private float sx = 0 ,sy = 0, ex = 0, ey = 0;
    private double len;
    /**
     * Set only on ACTION_UP and cleared after every event, so a gesture is evaluated exactly once.
     */
    private boolean isOver = false;
    private boolean isRendererSet = false;
    /**
     * Gestures whose down-to-up distance in view pixels is below this count as a click.
     */
    private static final int MAX_DRAG_LENGTH = 10;//最大拖动长度
    private Context mContext;

    public MapRender getMapRender() {
        return mMapRender;
    }

    /**
     * GLSurfaceView.setRenderer may be called only once per view, so call this setter once, before
     * the view is attached.
     */
    public void setMapRender(MapRender mapRender) {
        mMapRender = mapRender;
        initView();
    }

    public MapView(Context context) {
        this(context, null);
    }
    public MapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void locate(float x, float y, float angle){
        // locate, mark and floor return silently while no renderer has been supplied.
        if(mMapRender == null){
            return;
        }
        mMapRender.locate(x, y, angle);
        // Needed because the render mode is RENDERMODE_WHEN_DIRTY, so nothing is drawn unless a
        // frame is requested.
        this.requestRender();
    }

    public void mark(String name){
        if(mMapRender == null){
            return;
        }
        mMapRender.mark(name);
        this.requestRender();
    }

    public void floor(int level){
        if(mMapRender == null){
            return;
        }
        mMapRender.floor(level);
        this.requestRender();
    }

    public void zoom(float dist){
        mMapRender.zoom(dist);
        this.requestRender();
    }

    public void move(float x, float y){
        mMapRender.move(x, y);
        this.requestRender();
    }

    public void click(float x, float y){
        mMapRender.click(x, y);
        this.requestRender();
    }

    public void nav(String locationId){
        mMapRender.nav(locationId);
        this.requestRender();
    }

    @Override
    public void requestRender() {
        // Below OpenGL ES 3.0 no renderer is set and there is no GL thread to wake.
        if (isRendererSet) {
            super.requestRender();
        }
    }

    private void initView() {
        setupOpenGLES();
        initTouchEvent();
    }

    private void setupOpenGLES(){
        //判断openGL es版本
        if (supportsOpenGLES30()) {
            // Must precede setRenderer, which creates the GL thread with the chosen context
            // version; setRenderMode in turn must follow it.
            setEGLContextClientVersion(CONTEXT_CLIENT_VERSION);//opengl es版本
            setRenderer(mMapRender); //设置自定义渲染器
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY); //设置渲染模式 这里选择监听屏幕事件
            isRendererSet = true;
        } else {
            // Without a renderer there is no GL thread, so the surface callbacks must not reach it.
            getHolder().removeCallback(this);
        }
    }

    private void initTouchEvent(){
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down and up are recorded; move events change nothing, so a drag is applied
                // once on release as its total offset.
                if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
                    sx = event.getX();
                    sy = event.getY();
                }else if(event.getActionMasked() == MotionEvent.ACTION_UP){
                    ex = event.getX();
                    ey = event.getY();
                    isOver = true;
                }
                if(isOver){
                    // Coordinates are truncated to ints before measuring. Example: down (100,200),
                    // up (106,208) gives 6 and 8, so len is 10, which is not below 10, so move(6,
                    // 8) is called.
                    int lenX = Math.abs((int)sx - (int)ex);
                    int lenY = Math.abs((int)sy - (int)ey);
                    len = Math.sqrt((double) lenX * lenX + (double) lenY * lenY);
                    if(len < MAX_DRAG_LENGTH){
                        // A click is reported at the down position, not the up position.
                        click(sx, sy);
                    }else{
                        move(ex-sx, ey-sy);
                    }
                }
                isOver = false;
                // Consuming every event keeps the rest of the gesture, including ACTION_UP,
                // arriving here.
                return true;
            }
        });
    }

    private boolean supportsOpenGLES30(){
        boolean result = false;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x30000 means ES 3.0.
        if(info.reqGlEsVersion >= 0x30000){
            result = true;
        }
        return result;
    }
}
