// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting), which no registry here
// serves. A renderer is not rebuilt: this is a plain View that keeps the data and axes it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

/**
 * Keeps the chart data and axis objects but draws nothing: setData renders no bars, and the touch,
 * zoom and animation setters ignore their arguments, unlike MPAndroidChart.
 */
public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public void setData(BarData data) { this.data = data; }
    public BarData getData() { return data; }
    public void setScaleEnabled(boolean enabled) { }
    public void setTouchEnabled(boolean enabled) { }
    public void setDrawBarShadow(boolean enabled) { }
    public void setDescription(String description) { }
    public void setMaxVisibleValueCount(int count) { }
    public void setPinchZoom(boolean enabled) { }
    public void setDoubleTapToZoomEnabled(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setDrawGridBackground(boolean enabled) { }
    public void animateXY(int durationX, int durationY) { }
}
