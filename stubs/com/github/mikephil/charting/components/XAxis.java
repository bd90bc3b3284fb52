// Stand-in for MPAndroidChart's XAxis: takes the screen's settings and draws nothing.
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) { }
    public void setTextSize(float size) { }
    public void setTextColor(int color) { }
    public void setSpaceBetweenLabels(int space) { }
    public void setDrawGridLines(boolean enabled) { }
}
