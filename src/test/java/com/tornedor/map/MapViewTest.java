/*
 * Robolectric tests that drive MapView and check what reaches its MapRender by reading, in order,
 * the messages logged under the "mapview" tag. setUp reports a GLES 3.0 device before building the
 * view, then attaches a renderer for "shop-7", so each test starts from a view that already has a
 * renderer. The touch test sends synthetic MotionEvents through dispatchTouchEvent, and the last
 * test rebuilds the view under GLES 2.0.
 */
package com.tornedor.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    private Context context;
    private MapView view;
    private MapRender render;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The device configuration is set before the MapView is constructed; the last test does
        // the same with 0x20000 before building its own view.
        setGlEsVersion(0x30000);
        view = new MapView(context);
        render = new MapRender(context, "shop-7");
        view.setMapRender(render);
    }

    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits, so 0x30000 means 3.0 and
     * 0x20000 means 2.0.
     */
    private void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(info);
    }

    /**
     * The whole logged list must match in order, so an extra or missing message fails, and a call
     * with no arguments asserts that nothing was logged.
     */
    private static void assertRendered(String... lines) {
        List<String> logged = ShadowLog.getLogsForTag("mapview").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        assertEquals(Arrays.asList(lines), logged);
    }

    private void touch(int action, float x, float y) {
        // Both the down time and the event time are the current uptime, and the meta state is 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void drawInitsResizesAndRendersTheShop() {
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
        // Robolectric's GL thread has no surface, so the renderer is called as that thread would.
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 640, 480);
        render.onDrawFrame(null);
        // The init message carries the shop id followed by the external storage path.
        assertRendered("init shop-7 " + Environment.getExternalStorageDirectory().getAbsolutePath(),
                "resize 640 480", "render");
    }

    @Test
    public void locate() {
        view.locate(12.5f, 30f, 90f);
        assertRendered("locate 12.5 30 90");
    }

    @Test
    public void mark() {
        view.mark("A12");
        assertRendered("mark A12");
    }

    @Test
    public void floor() {
        view.floor(2);
        assertRendered("floor 2");
    }

    @Test
    public void zoom() {
        view.zoom(1.5f);
        assertRendered("zoom 1.5");
    }

    @Test
    public void move() {
        view.move(-4f, 7f);
        assertRendered("move -4 7");
    }

    @Test
    public void click() {
        view.click(50f, 60f);
        assertRendered("click 50 60");
    }

    @Test
    public void nav() {
        view.nav("B2");
        assertRendered("nav B2");
    }

    @Test
    public void touchTapClicksAtDownPointAndDragMovesByWholeDelta() {
        // The tap moves 5,4 between down and up and still clicks at 200,300. The drag logs one
        // move of 6,8 from its down point to its up point, not one move per step.
        touch(MotionEvent.ACTION_DOWN, 200f, 300f);
        touch(MotionEvent.ACTION_UP, 205f, 304f);
        touch(MotionEvent.ACTION_DOWN, 100f, 100f);
        touch(MotionEvent.ACTION_MOVE, 103f, 104f);
        touch(MotionEvent.ACTION_UP, 106f, 108f);
        assertRendered("click 200 300", "move 6 8");
    }

    @Test
    public void locateMarkAndFloorBeforeSetMapRenderDoNothing() {
        MapView bare = new MapView(context);
        bare.locate(1f, 2f, 3f);
        bare.mark("A12");
        bare.floor(1);
        // The empty expectation shows that a view without a renderer drops these calls.
        assertRendered();
    }

    @Test
    public void belowGles3TheViewIsShownAndTakesCallsWithoutAGlThread() {
        setGlEsVersion(0x20000);
        MapView old = new MapView(context);
        old.setMapRender(render);
        // The fake holder's callbacks are invoked by hand to stand in for the surface being
        // created.
        for (SurfaceHolder.Callback callback : shadowOf(old).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(old.getHolder());
        }
        old.locate(1f, 2f, 3f);
        assertRendered("locate 1 2 3");
    }
}
