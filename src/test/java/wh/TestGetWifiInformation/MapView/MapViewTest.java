/*
 * Robolectric tests for MapView. Each test sets the view up with setters, touch events or draws
 * onto a 100x100 bitmap canvas, then checks the shadow canvas's text description or the view's
 * getters. setUp makes a fresh view for every test, and the helpers below cover drawing, single
 * touch events and taps. Together the tests cover coordinate conversion, dragging, offset clamping
 * during draw, zoom limits, drawing of paths, symbols and targets, and turning a tap into a
 * target.
 */
package wh.TestGetWifiInformation.MapView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    private MapView view;

    @Before
    public void setUp() {
        view = new MapView(RuntimeEnvironment.getApplication());
        // Coordinate scale 1 makes map coordinates match screen pixels until a test changes it;
        // the 100x100 layout is the view size the clamping expectations are computed against.
        view.setCoordinateScaleRate(1f);
        view.layout(0, 0, 100, 100);
    }

    private static Bitmap bitmap(int size) {
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    }

    private ShadowCanvas draw() {
        // The canvas matches the view's 100x100 size, and its shadow records each draw call as
        // text that the assertions search.
        Canvas canvas = new Canvas(bitmap(100));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private void touch(int action, float x, float y, long time) {
        // The event's down time is always 0 and its meta state 0; only the event time varies
        // between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y, 0);
        // The up comes 10 ms after the down at the same point, so there is no movement in between.
        touch(MotionEvent.ACTION_UP, x, y, 10);
    }

    @Test
    public void showsMapScaledAndConvertsScreenToMapCoordinates() {
        view.setMapBitmap(bitmap(200));
        view.setMapOffset(new PointF(10, 20));
        view.setCoordinateScaleRate(2f);
        view.setMapScaleRate(2f);
        assertTrue(draw().getDescription().contains("Bitmap (200 x 200) scaled by (2.0,2.0)"));
        // The expected values fit screen divided by map scale times coordinate scale, plus map
        // offset: 40/4+10 = 20 and 40/4+20 = 30.
        assertEquals(20f, view.transformToMapCoordinateX(40), 0.001f);
        assertEquals(30f, view.transformToMapCoordinateY(40), 0.001f);
    }

    @Test
    public void dragMovesMapWithFinger() {
        view.setMapBitmap(bitmap(200));
        touch(MotionEvent.ACTION_DOWN, 50, 50, 0);
        touch(MotionEvent.ACTION_MOVE, 30, 20, 10);
        touch(MotionEvent.ACTION_UP, 30, 20, 20);
        // Moving the finger from (50,50) to (30,20) shifts the draw offset by the same (-20,-30).
        assertEquals(new PointF(-20, -30), view.getDrawOffset());
        assertTrue(draw().getDescription().contains("Bitmap (200 x 200) at (-20,-30)"));
    }

    @Test
    public void drawKeepsMapOnScreen() {
        // Map larger than the view: no gap on the left or top, nor on the right or bottom.
        view.setMapBitmap(bitmap(200));
        // A 200 map in a 100 view: x 30 is pulled back to 0, and y -150 is raised to -100
        // (100-200).
        view.setDrawOffset(new PointF(30, -150));
        draw();
        assertEquals(new PointF(0, -100), view.getDrawOffset());
        // Map smaller than the view: it stays wholly inside.
        view.setMapBitmap(bitmap(50));
        view.setDrawOffset(new PointF(-10, 0));
        // addDrawOffset adds to the current (-10,0), giving (-10,80); the draw then clamps x to 0
        // and y to 50 (100-50).
        view.addDrawOffset(new PointF(0, 80));
        draw();
        assertEquals(new PointF(0, 50), view.getDrawOffset());
    }

    @Test
    public void zoomDoublesUpTo16AndHalvesBackToOne() {
        view.setMapScaleRate(4f);
        // Three doublings from 4 would reach 32, but the rate stops at 16.
        for (int i = 0; i < 3; i++) view.upMapScaleRate();
        assertEquals(16f, view.getMapScaleRate(), 0f);
        view.setMapScaleRate(1f);
        // Six halvings from 1 stop at 0.25, and two doublings then bring it back to 1.
        for (int i = 0; i < 6; i++) view.downMapScaleRate();
        assertEquals(0.25f, view.getMapScaleRate(), 0f);
        view.upMapScaleRate();
        view.upMapScaleRate();
        assertEquals(1f, view.getMapScaleRate(), 0f);
    }

    @Test
    public void pathRunsFromMyPositionThroughEveryPoint() {
        view.setCoordinateScaleRate(2f);
        view.setMyCoordinate(new PointF(10, 10));
        view.setMyPositionBitmap(bitmap(10));
        view.setPath(new ArrayList(Arrays.asList(new PointF(20, 30), new PointF(40, 10))));
        view.setPathColor(Color.BLUE);
        view.setPathStrokeWidth(7);
        ShadowCanvas canvas = draw();
        // Points are multiplied by coordinate scale 2: my position (10,10) becomes the MOVE_TO at
        // (20,20), followed by (40,60) and (80,20).
        assertTrue(canvas.getDescription().contains(
                "Path [Point(20.0,20.0,MOVE_TO), Point(40.0,60.0,LINE_TO), Point(80.0,20.0,LINE_TO)]"));
        assertEquals(Color.BLUE, canvas.getDrawnPathPaint(0).getColor());
        assertEquals(7f, canvas.getDrawnPathPaint(0).getStrokeWidth(), 0f);
        // The 10x10 position bitmap is centred on (20,20), so its corner is at 20-5 = 15.
        assertTrue(canvas.getDescription().contains("Bitmap (10 x 10) at (15,15)"));
        view.clearPath();
        assertEquals(0, draw().getPathPaintHistoryCount());
        // Without a position bitmap the path is still drawn and nothing throws.
        view.setMyPositionBitmap(null);
        view.setPath(new ArrayList(Arrays.asList(new PointF(20, 30))));
        // A one-point path still draws one path, starting from my position.
        assertEquals(1, draw().getPathPaintHistoryCount());
    }

    @Test
    public void targetSitsOnLastPathPointEvenWithoutMyPosition() {
        view.setTargetBitmap(bitmap(20));
        view.setPath(Arrays.asList(new PointF(5, 5), new PointF(20, 30)));
        ShadowCanvas canvas = draw();
        // The 20x20 target is centred on the last point (20,30), so its corner is at (10,20); with
        // no position set, no path is drawn.
        assertTrue(canvas.getDescription().contains("Bitmap (20 x 20) at (10,20)"));
        assertEquals(0, canvas.getPathPaintHistoryCount());
    }

    @Test
    public void symbolsAreCentredOnEachCoordinateUntilRemoved() {
        Bitmap symbol = bitmap(4);
        view.setCoordinateScaleRate(2f);
        view.addSymbol(symbol, Arrays.asList(new PointF(5, 5), new PointF(10, 20)));
        String drawn = draw().getDescription();
        // (5,5) and (10,20) scale to (10,10) and (20,40); subtracting half of the 4-pixel symbol
        // gives (8,8) and (18,38).
        assertTrue(drawn.contains("Bitmap (4 x 4) at (8,8)"));
        assertTrue(drawn.contains("Bitmap (4 x 4) at (18,38)"));
        view.removeSymbol(symbol);
        assertFalse(draw().getDescription().contains("Bitmap (4 x 4)"));
    }

    @Test
    public void tapHandsMapCoordinatesToListenerAndItsListBecomesThePath() {
        final List<PointF> tapped = new ArrayList<>();
        final List route = Arrays.asList(new PointF(1, 2), new PointF(3, 4));
        view.setOnTargetSettledListner(new OnTargetSettledListner() {
            @Override
            public List onTargetSettled(PointF position) {
                tapped.add(position);
                return route;
            }
        });
        view.setMapOffset(new PointF(1, 1));
        view.setCoordinateScaleRate(2f);
        view.setMapScaleRate(2f);
        view.setDrawOffset(new PointF(-10, -10));
        view.setCanSettleTarget(true);
        tap(30, 50);
        // The result fits (screen minus draw offset) divided by 4, plus map offset: (30+10)/4+1 =
        // 11 and (50+10)/4+1 = 16.
        assertEquals(Arrays.asList(new PointF(11, 16)), tapped);
        // The listener's returned list becomes the path as the same object.
        assertSame(route, view.getPath());
    }

    @Test
    public void tapIsIgnoredWhileSettingTargetsIsOffAndNullListUsesTappedPoint() {
        final List<PointF> tapped = new ArrayList<>();
        view.setOnTargetSettledListner(new OnTargetSettledListner() {
            @Override
            public List onTargetSettled(PointF position) {
                tapped.add(position);
                return null;
            }
        });
        List before = view.getPath();
        tap(30, 40);
        // Setting targets is off by default, so the listener is not called and the path is
        // unchanged.
        assertTrue(tapped.isEmpty());
        assertSame(before, view.getPath());

        view.setCanSettleTarget(true);
        tap(30, 40);
        assertEquals(1, tapped.size());
        // When the listener returns null, the path becomes a one-element list holding the tapped
        // point, which equals the screen point here.
        assertEquals(Arrays.asList(new PointF(30, 40)), view.getPath());
    }
}
