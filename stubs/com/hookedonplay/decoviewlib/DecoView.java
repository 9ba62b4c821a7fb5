// Stand-in for hookedonplay DecoView (com.hookedonplay.decoviewlib.DecoView); the library is not served here.
// A View that draws each added series as a ring arc (clockwise from 12 o'clock, full circle = the series range)
// and runs DecoEvents after their delays: EVENT_SHOW reveals the series, a move event animates one series from
// its current position to the target, telling the series' listeners as the value moves.
package com.hookedonplay.decoviewlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {

    /** Drawing state of one added series. */
    private static final class Series {
        final SeriesItem item;
        float position;
        boolean visible;
        /** 0..1, how much of the arc is revealed by a show event. */
        float reveal = 1f;

        Series(SeriesItem item) {
            this.item = item;
            this.position = item.getInitialValue();
            this.visible = item.getInitialVisibility();
        }
    }

    private final List<Series> series = new ArrayList<>();
    private final List<Runnable> pendingEvents = new ArrayList<>();
    private final List<ValueAnimator> runningAnimators = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public DecoView(Context context) {
        super(context);
        init();
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In this stub the attrs go only to View and no dv_ layout attributes are read, unlike
        // DecoView, which reads its own XML attributes such as dv_lineWidth.
        init();
    }

    public DecoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Adds a series on top of the ones already added and returns its index for DecoEvent.Builder.setIndex. */
    public int addSeries(SeriesItem item) {
        series.add(new Series(item));
        invalidate();
        return series.size() - 1;
    }

    /** Runs the event after its delay, counted from now. */
    public void addEvent(final DecoEvent event) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                pendingEvents.remove(this);
                execute(event);
            }
        };
        pendingEvents.add(run);
        handler.postDelayed(run, Math.max(0L, event.getDelay()));
    }

    /** Removes every series and cancels the events not yet run and the moves under way. */
    public void deleteAll() {
        for (Runnable r : pendingEvents) {
            handler.removeCallbacks(r);
        }
        pendingEvents.clear();
        for (ValueAnimator a : new ArrayList<>(runningAnimators)) {
            a.cancel();
        }
        runningAnimators.clear();
        series.clear();
        invalidate();
    }

    private void execute(final DecoEvent event) {
        final List<Series> targets = new ArrayList<>();
        if (event.getIndex() < 0) {
            targets.addAll(series);
        } else if (event.getIndex() < series.size()) {
            targets.add(series.get(event.getIndex()));
        } else {
            return;
        }
        final DecoEvent.ExecuteEventListener listener = event.getListener();
        if (listener != null) {
            listener.onEventStart(event);
        }
        ValueAnimator animator;
        if (event.getEventType() == DecoEvent.EventType.EVENT_SHOW) {
            final boolean show = event.isShow();
            if (show) {
                setVisibility(VISIBLE);
                for (Series s : targets) {
                    s.visible = true;
                    s.reveal = 0f;
                }
            }
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    float f = (Float) a.getAnimatedValue();
                    for (Series s : targets) {
                        s.reveal = show ? f : 1f - f;
                        for (SeriesItem.SeriesItemListener l : s.item.getListeners()) {
                            l.onSeriesItemDisplayProgress(f);
                        }
                    }
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!show) {
                        for (Series s : targets) {
                            s.visible = false;
                            s.reveal = 1f;
                        }
                        invalidate();
                    }
                }
            });
        } else {
            final float end = event.getEndPosition();
            final List<Float> starts = new ArrayList<>();
            for (Series s : targets) {
                starts.add(s.position);
            }
            animator = ValueAnimator.ofFloat(0f, 1f);
            if (targets.size() == 1 && targets.get(0).item.getInterpolator() != null) {
                animator.setInterpolator(targets.get(0).item.getInterpolator());
            } else {
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
            }
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    float f = (Float) a.getAnimatedValue();
                    float done = a.getAnimatedFraction();
                    for (int i = 0; i < targets.size(); i++) {
                        Series s = targets.get(i);
                        // The last frame lands exactly on the target.
                        s.position = done >= 1f ? end : starts.get(i) + (end - starts.get(i)) * f;
                        for (SeriesItem.SeriesItemListener l : s.item.getListeners()) {
                            l.onSeriesItemAnimationProgress(done, s.position);
                        }
                    }
                    invalidate();
                }
            });
        }
        animator.setDuration(Math.max(0L, event.getDuration()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                runningAnimators.remove(animation);
                if (!cancelled && listener != null) {
                    listener.onEventEnd(event);
                }
            }
        });
        runningAnimators.add(animator);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0 || series.isEmpty()) {
            return;
        }
        float defaultWidth = size / 12f;
        float maxLine = 0f;
        for (Series s : series) {
            maxLine = Math.max(maxLine, lineWidthOf(s, defaultWidth));
        }
        float left = getPaddingLeft() + (w - size) / 2f + maxLine / 2f;
        float top = getPaddingTop() + (h - size) / 2f + maxLine / 2f;
        arcBounds.set(left, top, left + size - maxLine, top + size - maxLine);
        for (Series s : series) {
            if (!s.visible) {
                continue;
            }
            float range = s.item.getMaxValue() - s.item.getMinValue();
            if (range <= 0f) {
                continue;
            }
            float fraction = (s.position - s.item.getMinValue()) / range;
            fraction = Math.max(0f, Math.min(1f, fraction)) * s.reveal;
            if (fraction <= 0f) {
                continue;
            }
            paint.setColor(s.item.getColor());
            paint.setStrokeWidth(lineWidthOf(s, defaultWidth));
            canvas.drawArc(arcBounds, -90f, 360f * fraction, false, paint);
        }
    }

    private static float lineWidthOf(Series s, float defaultWidth) {
        return s.item.getLineWidth() >= 0f ? s.item.getLineWidth() : defaultWidth;
    }
}
