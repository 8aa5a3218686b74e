/*
 * MapView calls this with each tapped map point and draws the returned list as its path, or uses
 * just the tapped point when null is returned.
 */
package wh.TestGetWifiInformation.MapView;

import android.graphics.PointF;

import java.util.List;

/**
 * 目標設定事件
 */
public interface OnTargetSettledListner {
    public List onTargetSettled(PointF position);
}
