package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Radar waves behind the boost icon: count circles grow from the centre to the edge of the view
 * and fade out as they grow, one after another, over duration ms each. With useRing a fixed ring
 * is drawn at the edge as well. start() (re)starts the waves; they run until the view is detached.
 */
public class RadarLayout extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean useRing = true;
    private int color = Color.WHITE;
    private int count = 3;
    private int duration = 3000;
    private float progress;
    private ValueAnimator animator;

    public RadarLayout(Context context) {
        this(context, null);
    }

    public RadarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wavePaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setUseRing(boolean useRing) {
        this.useRing = useRing;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setCount(int count) {
        // Kept at 1 or more because onDraw divides by count.
        this.count = Math.max(1, count);
        invalidate();
    }

    public void setDuration(int duration) {
        this.duration = duration;
        if (animator != null && animator.isRunning()) {
            // The animator is rebuilt so that the new duration takes effect. A stopped animation
            // stays stopped.
            start();
        }
    }

    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        // progress sweeps from 0 to 1 once per duration and repeats until cancelled.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        // No waves are drawn until start() has been called at least once.
        if (animator != null) {
            // Wave i trails wave 0 by i/count of a cycle, so the waves are evenly spaced.
            for (int i = 0; i < count; i++) {
                // Example with count 3 and progress 0.5: the waves sit at 0.5, 0.83 and 0.17 of
                // maxRadius.
                float f = (progress + (float) i / count) % 1f;
                wavePaint.setColor(color);
                // Alpha fades linearly with the radius. At half the radius, half of the colour's
                // own alpha is left.
                wavePaint.setAlpha((int) (Color.alpha(color) * (1f - f)));
                canvas.drawCircle(cx, cy, maxRadius * f, wavePaint);
            }
        }
        if (useRing) {
            ringPaint.setColor(color);
            // Pulled in by half the stroke width so that the outer edge of the ring stays inside
            // the view bounds.
            canvas.drawCircle(cx, cy, maxRadius - ringPaint.getStrokeWidth() / 2, ringPaint);
        }
    }
}
