// Stand-in for MPAndroidChart's BarDataSet: keeps its entries and label; styling is not drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<BarEntry> getEntries() { return entries; }
    public String getLabel() { return label; }
    public void setValueTextSize(float size) { }
    public void setColor(int color) { }
    public void setValueTextColor(int color) { }
    public void setBarSpacePercent(float percent) { }
}
