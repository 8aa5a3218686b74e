/*
 * Draws a scaled, pannable bitmap map with overlays on top: symbol bitmaps, the user's position, a
 * path line and a target marker. Map coordinates become canvas positions in toScreenX/Y by
 * subtracting mapOffset and multiplying by coordinateScaleRate and mapScaleRate; the canvas is
 * also translated by drawOffset. transformToMapCoordinateX/Y run the same steps backwards. Touches
 * go through a GestureDetector: dragging adds to drawOffset, and a single tap (only when
 * canSettleTarget is set) turns the tap point into a map coordinate and builds a new path from it.
 * Most setters call postInvalidate, so the next onDraw uses the new state.
 */
package wh.TestGetWifiInformation.MapView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapView extends View implements OnGestureListener {
    // 設定對應的位圖
    private Bitmap mapBitmap;
    // 相對於設定中原點座標的偏移量
    private PointF mapOffset = new PointF();
    /**
     * Starts at 0, so until it is set every overlay point maps to 0 and is drawn at the map's
     * top-left corner.
     */
    private float coordinateScaleRate;
    /**
     * Zoom factor used twice: canvas.scale applies it to the map bitmap, and toScreenX/Y apply it
     * to overlay positions.
     */
    private float mapScaleRate = 1f;
    // 我的位置座標
    private PointF myCoordinate;
    private Bitmap myPositionBitmap;
    // 繪圖的偏移度
    private PointF drawOffset = new PointF();
    // 路徑
    private List path = new ArrayList();
    private int pathColor = Color.RED;
    private int pathStrokeWidth = 5;
    private Bitmap targetBitmap;
    // 所有已記錄的標誌與符號
    private Map symbolMap = new HashMap();
    // 手勢偵測
    private GestureDetector gestureDetector;
    // 是否能設定目標
    private boolean canSettleTarget = false;

    private OnTargetSettledListner targetSettledListener;

    public MapView(Context context) {
        super(context);
        initialize();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void initialize() {
        setClickable(true);
        setLongClickable(true);
        // The view is its own OnGestureListener, so the detector calls back into onDown, onScroll,
        // onSingleTapUp and the other listener methods below.
        gestureDetector = new GestureDetector(this);
        gestureDetector.setIsLongpressEnabled(true);
        canSettleTarget = false;
    }

    // 是否能設定目標
    public void setCanSettleTarget(boolean canSettle) {
        canSettleTarget = canSettle;
    }

    public boolean canSettleTarget() {
        return canSettleTarget;
    }

    // 設定地圖位圖
    public void setMapBitmap(Bitmap bitmap) {
        this.mapBitmap = bitmap;
        postInvalidate();
    }

    // 獲取地圖位圖
    public Bitmap getMapBitmap() {
        return mapBitmap;
    }

    // 設定地圖上的偏移坐標
    public void setMapOffset(PointF offset) {
        this.mapOffset = offset;
        postInvalidate();
    }

    public PointF getMapOffset() {
        return mapOffset;
    }

    // 設定座標換算地圖像素的比率
    public void setCoordinateScaleRate(float rate) {
        this.coordinateScaleRate = rate;
        postInvalidate();
    }

    public float getCoordinateScaleRate() {
        return coordinateScaleRate;
    }

    // 設定地圖的放大比率
    public void setMapScaleRate(float rate) {
        this.mapScaleRate = rate;
        postInvalidate();
    }

    public float getMapScaleRate() {
        return mapScaleRate;
    }

    // 放大地圖
    public void upMapScaleRate() {
        // Starting from 1, repeated calls give 2, 4, 8 and then stop at 16; setMapScaleRate does
        // not apply this limit.
        mapScaleRate = mapScaleRate * 2f;
        if (mapScaleRate > 16f)
            mapScaleRate = 16f;
        postInvalidate();
    }

    // 縮小地圖
    public void downMapScaleRate() {
        // Halving stops at 0.25, a step of the chain, so zooming back in returns to 1.
        mapScaleRate = mapScaleRate / 2f;
        if (mapScaleRate < 0.25f)
            mapScaleRate = 0.25f;
        postInvalidate();
    }

    // 設定我的位置
    public void setMyCoordinate(PointF coordinate) {
        myCoordinate = coordinate;
        postInvalidate();
    }

    public PointF getMyCoordinate() {
        return myCoordinate;
    }

    // 設定我的位置圖片
    public void setMyPositionBitmap(Bitmap bitmap) {
        myPositionBitmap = bitmap;
        postInvalidate();
    }

    public Bitmap getMyPositionBitmap() {
        return myPositionBitmap;
    }

    // 設定繪圖的偏移坐標
    public void setDrawOffset(PointF offset) {
        this.drawOffset = offset;
        postInvalidate();
    }

    public PointF getDrawOffset() {
        return drawOffset;
    }
    // 添加繪圖的偏移坐標
    public void addDrawOffset(PointF offset) {
        // Changes the stored PointF in place, so a PointF passed earlier to setDrawOffset is
        // changed as well.
        this.drawOffset.x += offset.x;
        this.drawOffset.y += offset.y;
        postInvalidate();
    }
    // 設定目標圖片
    public void setTargetBitmap(Bitmap bitmap) {
        this.targetBitmap = bitmap;
        postInvalidate();
    }

    public Bitmap getTargetBitmap() {
        return targetBitmap;
    }

    // 設定路徑
    public void setPath(List path) {
        this.path = path;
        postInvalidate();
    }

    public List getPath() {
        return path;
    }

    // 設定路徑的顏色
    public void setPathColor(int color) {
        pathColor = color;
        postInvalidate();
    }

    public int getPathColor() {
        return pathColor;
    }

    // 設定路徑的筆觸寬度
    public void setPathStrokeWidth(int width) {
        pathStrokeWidth = width;
        postInvalidate();
    }

    public int getPathStrokeWidth() {
        return pathStrokeWidth;
    }

    // 清空目前的路徑
    public void clearPath() {
        // Empties the list in place, so a list given to setPath is emptied too.
        path.clear();
        postInvalidate();
    }

    // 因目標被設定時觸發的事件
    public void setOnTargetSettledListner(OnTargetSettledListner listener) {
        targetSettledListener = listener;
    }
    // 添加已記錄的標誌與符號
    public void addSymbol(Bitmap bitmap,List coordinates) {
        // HashMap.put replaces any list already stored for the same bitmap.
        this.symbolMap.put(bitmap, coordinates);
        postInvalidate();
    }
    // 獲取目前所有的已記錄的標誌與符號
    public Map getSymbolMap() {
        return symbolMap;
    }
    // 移除標誌與符號
    public void removeSymbol(Bitmap bitmap) {
        this.symbolMap.remove(bitmap);
        postInvalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 限制繪圖偏移，讓地圖不會被拖出畫面
        if (this.mapBitmap != null) {
            // Example: a 1000 px wide map at scale 1 in a 600 px view keeps drawOffset.x between
            // -400 and 0. A 400 px map in that view keeps it between 0 and 200, so the whole map
            // stays visible. The clamped value is written back into drawOffset.
            if (this.mapBitmap.getWidth() * mapScaleRate > this.getWidth()) {
                if (drawOffset.x > 0) drawOffset.x = 0f;
                if (drawOffset.x + this.mapBitmap.getWidth() * mapScaleRate < this.getWidth())
                    drawOffset.x = this.getWidth() - this.mapBitmap.getWidth() * mapScaleRate;
            } else {
                if (drawOffset.x < 0) drawOffset.x = 0f;
                if (drawOffset.x + this.mapBitmap.getWidth() * mapScaleRate > this.getWidth())
                    drawOffset.x = this.getWidth() - this.mapBitmap.getWidth() * mapScaleRate;
            }
            if (this.mapBitmap.getHeight() * mapScaleRate > this.getHeight()) {
                if (drawOffset.y > 0) drawOffset.y = 0f;
                if (drawOffset.y + this.mapBitmap.getHeight() * mapScaleRate < this.getHeight())
                    drawOffset.y = this.getHeight() - this.mapBitmap.getHeight() * mapScaleRate;
            } else {
                if (drawOffset.y < 0) drawOffset.y = 0f;
                if (drawOffset.y + this.mapBitmap.getHeight() * mapScaleRate > this.getHeight())
                    drawOffset.y = this.getHeight() - this.mapBitmap.getHeight() * mapScaleRate;
            }
        }
        // 繪圖的偏移
        canvas.translate(drawOffset.x, drawOffset.y);
        // 設定地圖最終繪圖的倍率
        canvas.scale(mapScaleRate, mapScaleRate);
        if (mapBitmap != null) {
            canvas.drawBitmap(mapBitmap, 0, 0, null);
        }
        // 回復地圖原本繪圖的倍率，為後續正常繪圖
        canvas.scale(1 / mapScaleRate, 1 / mapScaleRate);
        // The canvas is no longer scaled but is still translated, so symbol bitmaps keep their
        // pixel size while toScreenX/Y apply the zoom to their positions.
        for (Object key : symbolMap.keySet()) {
            Bitmap bitmap = (Bitmap) key;
            for (PointF coordinate : (List<PointF>) symbolMap.get(key)) {
                float coordinateX = toScreenX(coordinate.x);
                float coordinateY = toScreenY(coordinate.y);
                // Subtracting half the bitmap's size centres it on the point; getWidth() / 2 is
                // integer division.
                canvas.drawBitmap(bitmap, coordinateX - bitmap.getWidth() / 2, coordinateY - bitmap.getHeight() / 2, null);
            }
        }
        if (myCoordinate != null) {
            float myX = toScreenX(myCoordinate.x);
            float myY = toScreenY(myCoordinate.y);
            // The line starts at my position and then passes through each path point, so it is
            // drawn only when myCoordinate is set.
            if(path!=null && !path.isEmpty()){
                Path myPath = new Path();
                myPath.moveTo(myX,myY);
                for (PointF coordinate:(List<PointF>)path){
                    myPath.lineTo(toScreenX(coordinate.x),toScreenY(coordinate.y));
                }
                Paint myPaint = new Paint();
                myPaint.setColor(pathColor);
                myPaint.setStyle(Paint.Style.STROKE);
                myPaint.setStrokeCap(Paint.Cap.ROUND);
                myPaint.setStrokeJoin(Paint.Join.ROUND);
                myPaint.setStrokeWidth(pathStrokeWidth);
                canvas.drawPath(myPath,myPaint);
            }
            // The position bitmap is drawn after the path line, so it sits on top of the line's
            // start.
            if (myPositionBitmap != null)
                canvas.drawBitmap(myPositionBitmap, myX - myPositionBitmap.getWidth() / 2, myY - myPositionBitmap.getHeight() / 2, null);
        }
        // The target marker does not need myCoordinate; it is drawn at the last path point
        // whenever the path is not empty.
        if (path != null && !path.isEmpty()) {
            if (targetBitmap != null) {
                float pathX = toScreenX(((PointF) path.get(path.size() - 1)).x);
                float pathY = toScreenY(((PointF) path.get(path.size() - 1)).y);
                canvas.drawBitmap(targetBitmap, pathX - targetBitmap.getWidth() / 2, pathY - targetBitmap.getHeight() / 2, null);
            }
        }
    }

    // 將地圖座標轉換成畫面上的繪圖座標
    private float toScreenX(float x) {
        // Example: mapOffset.x 10, coordinateScaleRate 20, mapScaleRate 2 and x 15 give (15 - 10)
        // * 20 * 2 = 200 px from the translated origin.
        return (x - mapOffset.x) * coordinateScaleRate * mapScaleRate;
    }

    private float toScreenY(float y) {
        return (y - mapOffset.y) * coordinateScaleRate * mapScaleRate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, and its return value tells the framework whether the
        // event was used.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on the down event is what lets the detector deliver the later scroll and
        // tap callbacks for the same gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX/Y is the previous position minus the current one, so the sign is flipped to
        // make the map follow the finger.
        addDrawOffset(new PointF(0 - distanceX, 0 - distanceY));
        postInvalidate();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // When target setting is off, taps are ignored and the path stays as it is.
        if (!canSettleTarget) return false;
        float mapCoordinateX = transformToMapCoordinateX(event.getX());
        float mapCoordinateY = transformToMapCoordinateY(event.getY());
        List locations = null;
        // The listener's list becomes the path. If there is no listener or it returns null, the
        // path is just the tapped point, so the target is drawn there and the line runs straight
        // from my position to it.
        if (null != targetSettledListener && null != (locations = targetSettledListener.onTargetSettled(new PointF(mapCoordinateX, mapCoordinateY)))) {
            setPath(locations);
        } else {
            locations = new ArrayList();
            locations.add(new PointF(mapCoordinateX, mapCoordinateY));
            setPath(locations);
        }
        return true;
    }

    // 將相對於整個頁面的座標轉換成為地圖位圖上的座標
    public float transformToMapCoordinateX(float x) {
        // This is toScreenX in reverse, with drawOffset taken off first. Example with the numbers
        // above and drawOffset.x 0: (200 - 0) / 2 / 20 + 10 = 15.
        return (x - drawOffset.x) / mapScaleRate / coordinateScaleRate + mapOffset.x;
    }

    public float transformToMapCoordinateY(float y) {
        return (y - drawOffset.y) / mapScaleRate / coordinateScaleRate + mapOffset.y;
    }
}
