package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text that counts down before a recording starts: start() shows the countdown box (this view's
 * parent) and shows 3, 2, 1, one second each. The caller may write its own text over the last
 * step (the panel writes "START!" at 3 s); one second after that the box is hidden again.
 */
public class CountDownTextView extends AppCompatTextView {
    private static final int COUNT = 3;
    private static final long STEP_MS = 1000;

    private int remaining;

    /**
     * After start() at 0 s: 3 shows at 0 s, 2 at 1 s, 1 at 2 s, the caller's text at 3 s, and the
     * box hides at 4 s.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining > 0) {
                setText(String.valueOf(remaining));
                remaining--;
                postDelayed(this, STEP_MS);
            } else if (remaining == 0) {
                // The caller's own text (e.g. "START!") shows for this last step.
                remaining--;
                postDelayed(this, STEP_MS);
            } else {
                setContainerVisibility(View.GONE);
            }
        }
    };

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        // Drops any countdown still pending so that a restart never runs two at once.
        removeCallbacks(tick);
        remaining = COUNT;
        setContainerVisibility(View.VISIBLE);
        tick.run();
    }

    /**
     * Hiding acts on the parent only. The view itself stays visible, ready for the next start().
     */
    private void setContainerVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        if (getParent() instanceof View) {
            ((View) getParent()).setVisibility(visibility);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed here so that no queued tick runs after the view is detached.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
