/* Stand-in for MPAndroidChart, which no registry serves: only a type for the formatter signature; the stand-in passes null. */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
