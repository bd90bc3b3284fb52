// Stand-in for MPAndroidChart's YAxis: takes the screen's settings and draws nothing.
package com.github.mikephil.charting.components;

public class YAxis {
    public void setEnabled(boolean enabled) { }
    public void setDrawGridLines(boolean enabled) { }
    public void setAxisMinValue(float min) { }
    public void setDrawLabels(boolean enabled) { }
}
