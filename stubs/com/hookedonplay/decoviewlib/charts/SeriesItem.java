// Stand-in for hookedonplay DecoView (com.hookedonplay.decoviewlib.charts.SeriesItem); the library is not served here.
// One arc series: its colour, range, starting position, line width and listeners. DecoView draws and moves it.
package com.hookedonplay.decoviewlib.charts;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class SeriesItem {

    /** Told while a series moves (percentComplete of the move, 0..1, and the current value) or is shown. */
    public interface SeriesItemListener {
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    private final int color;
    private final float minValue;
    private final float maxValue;
    private final float initialValue;
    private final Interpolator interpolator;
    private final boolean initialVisibility;
    private final float lineWidth;
    private final List<SeriesItemListener> listeners = new ArrayList<>();

    private SeriesItem(Builder b) {
        color = b.color;
        minValue = b.minValue;
        maxValue = b.maxValue;
        initialValue = b.initialValue;
        interpolator = b.interpolator;
        initialVisibility = b.initialVisibility;
        lineWidth = b.lineWidth;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    // Read by DecoView.
    public int getColor() {
        return color;
    }

    public float getInitialValue() {
        return initialValue;
    }

    /** null: DecoView uses its own default. */
    public Interpolator getInterpolator() {
        return interpolator;
    }

    public boolean getInitialVisibility() {
        return initialVisibility;
    }

    /** Line width in pixels; a negative value means "not set" and DecoView picks one from its size. */
    public float getLineWidth() {
        return lineWidth;
    }

    public List<SeriesItemListener> getListeners() {
        return listeners;
    }

    public static class Builder {
        private final int color;
        private float minValue = 0f;
        private float maxValue = 100f;
        private float initialValue = 0f;
        private Interpolator interpolator;
        private boolean initialVisibility = true;
        private float lineWidth = -1f;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            this.initialVisibility = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
