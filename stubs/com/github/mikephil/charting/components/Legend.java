// Stand-in for MPAndroidChart's Legend: keeps its setting only.
package com.github.mikephil.charting.components;

public class Legend {
    public void setEnabled(boolean enabled) { }
}
