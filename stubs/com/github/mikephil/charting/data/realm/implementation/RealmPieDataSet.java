/* Stand-in for MPAndroidChart, which no registry serves: a pie data set read from Realm results by field name. */
package com.github.mikephil.charting.data.realm.implementation;

import android.graphics.Color;

import com.github.mikephil.charting.data.Entry;

import io.realm.RealmResults;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmPieDataSet<T> {
    private final List<Entry> entries = new ArrayList<>();
    private int[] colors = { Color.rgb(140, 234, 255) };
    private float sliceSpace;

    /**
     * Reads every result object once, now: the value from the numeric field valuesField and the
     * label from labelField (may be null for no labels), both found among the declared fields of
     * the object's class or its superclasses.
     */
    public RealmPieDataSet(RealmResults<T> results, String valuesField, String labelField) {
        for (T object : results) {
            Object value = readField(object, valuesField);
            Object label = labelField == null ? null : readField(object, labelField);
            float y = value instanceof Number ? ((Number) value).floatValue() : 0f;
            entries.add(new Entry(y, label == null ? null : label.toString()));
        }
    }

    private static Object readField(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // keep looking in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot read field " + name, e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + object.getClass().getName());
    }

    public List<Entry> getEntries() { return Collections.unmodifiableList(entries); }

    /** Colours are used in turn: entry i gets colors[i % colors.length]. */
    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) this.colors = colors.clone();
    }

    public int getColor(int index) { return colors[index % colors.length]; }

    /** Gap between slices, in dp. */
    public void setSliceSpace(float space) { sliceSpace = Math.max(0f, space); }

    public float getSliceSpace() { return sliceSpace; }
}
