// Stand-in for florent37 ViewTooltip (com.github.florent37.viewtooltip.ViewTooltip); the library is not served here.
// ViewTooltip.on(target)...show() lays a bubble holding the given view over the target's window (in the
// window's root view), above or below the target with an arrow pointing at it. It stays until remove(),
// a tap on it (clickToHide) or the autoHide delay.
package com.github.florent37.viewtooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewTooltip {

    public enum Position {
        TOP,
        BOTTOM
    }

    private final View target;
    private Position position = Position.TOP;
    private View customView;
    private boolean withShadow = true;
    private int borderColor = Color.TRANSPARENT;
    private float borderWidth = 0f;
    private boolean autoHide = true;
    private long autoHideDuration = 4000L;
    private boolean clickToHide = true;
    private int corner = -1;
    private int color = 0xFF1E88E5;

    private ViewTooltip(View target) {
        this.target = target;
    }

    public static ViewTooltip on(View target) {
        return new ViewTooltip(target);
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip customView(View view) {
        this.customView = view;
        return this;
    }

    public ViewTooltip withShadow(boolean withShadow) {
        this.withShadow = withShadow;
        return this;
    }

    /** Border colour and width in pixels; width 0 draws no border. */
    public ViewTooltip border(int color, float width) {
        this.borderColor = color;
        this.borderWidth = width;
        return this;
    }

    /** When autoHide is true the tooltip removes itself after duration ms. */
    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.autoHideDuration = duration;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    /** Corner radius in pixels. */
    public ViewTooltip corner(int corner) {
        this.corner = corner;
        return this;
    }

    /** Bubble colour. */
    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    /**
     * Adds the tooltip to the target's root view. When the target is not in a window (no root ViewGroup)
     * nothing is shown and the returned view reports getIsVisible() false.
     */
    public TooltipView show() {
        final TooltipView tooltip = new TooltipView(target.getContext(), this);
        View root = target.getRootView();
        if (root instanceof ViewGroup && root != target) {
            ViewGroup rootGroup = (ViewGroup) root;
            if (root instanceof FrameLayout) {
                rootGroup.addView(tooltip, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                rootGroup.addView(tooltip, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            tooltip.shown = true;
            if (autoHide) {
                tooltip.postDelayed(tooltip.autoHideRunnable, Math.max(0L, autoHideDuration));
            }
        }
        return tooltip;
    }

    public static class TooltipView extends FrameLayout {
        private final ViewTooltip spec;
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path bubble = new Path();
        private final RectF body = new RectF();
        private final int arrowSize;
        private final int margin;
        private final float cornerPx;
        private float arrowX;
        boolean shown;

        final Runnable autoHideRunnable = new Runnable() {
            @Override
            public void run() {
                remove();
            }
        };

        TooltipView(Context context, ViewTooltip spec) {
            super(context);
            this.spec = spec;
            float density = context.getResources().getDisplayMetrics().density;
            arrowSize = Math.round(8 * density);
            margin = Math.round(4 * density);
            cornerPx = spec.corner >= 0 ? spec.corner : 5 * density;
            setWillNotDraw(false);
            setClipToPadding(false);

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(spec.color);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(spec.borderColor);
            borderPaint.setStrokeWidth(spec.borderWidth);
            int shadow = 0;
            if (spec.withShadow) {
                shadow = Math.round(3 * density);
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                fillPaint.setShadowLayer(shadow, 0, shadow / 2f, 0x66000000);
            }

            int pad = Math.round(8 * density) + shadow;
            if (spec.position == Position.TOP) {
                setPadding(pad, pad, pad, pad + arrowSize);
            } else {
                setPadding(pad, pad + arrowSize, pad, pad);
            }
            if (spec.customView != null) {
                if (spec.customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) spec.customView.getParent()).removeView(spec.customView);
                }
                addView(spec.customView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            if (spec.clickToHide) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove();
                    }
                });
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View root = getParent() instanceof View ? (View) getParent() : null;
            if (root != null && root.getWidth() > 0) {
                // No wider than the window less a small margin on each side.
                int max = root.getWidth() - 2 * margin;
                int mode = MeasureSpec.getMode(widthMeasureSpec);
                int size = MeasureSpec.getSize(widthMeasureSpec);
                if (mode == MeasureSpec.UNSPECIFIED || size > max) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            placeNextToTarget();
        }

        /** Puts the bubble over or under the target, centred on it and kept inside the window. */
        private void placeNextToTarget() {
            View root = getParent() instanceof View ? (View) getParent() : null;
            if (root == null) {
                return;
            }
            int[] t = new int[2];
            int[] r = new int[2];
            spec.target.getLocationInWindow(t);
            root.getLocationInWindow(r);
            int targetX = t[0] - r[0];
            int targetY = t[1] - r[1];
            int w = getWidth();
            int h = getHeight();
            float x = targetX + spec.target.getWidth() / 2f - w / 2f;
            x = Math.max(margin, Math.min(x, root.getWidth() - margin - w));
            float y = spec.position == Position.TOP ? targetY - h : targetY + spec.target.getHeight();
            setTranslationX(x - getLeft());
            setTranslationY(y - getTop());
            float newArrowX = targetX + spec.target.getWidth() / 2f - x;
            newArrowX = Math.max(cornerPx + arrowSize, Math.min(newArrowX, w - cornerPx - arrowSize));
            if (newArrowX != arrowX) {
                arrowX = newArrowX;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int shadowPad = spec.withShadow ? Math.round(3 * getResources().getDisplayMetrics().density) : 0;
            float l = shadowPad;
            float r = getWidth() - shadowPad;
            bubble.reset();
            if (spec.position == Position.TOP) {
                body.set(l, shadowPad, r, getHeight() - arrowSize - shadowPad);
                bubble.addRoundRect(body, cornerPx, cornerPx, Path.Direction.CW);
                bubble.moveTo(arrowX - arrowSize, body.bottom);
                bubble.lineTo(arrowX, body.bottom + arrowSize);
                bubble.lineTo(arrowX + arrowSize, body.bottom);
                bubble.close();
            } else {
                body.set(l, arrowSize + shadowPad, r, getHeight() - shadowPad);
                bubble.addRoundRect(body, cornerPx, cornerPx, Path.Direction.CW);
                bubble.moveTo(arrowX - arrowSize, body.top);
                bubble.lineTo(arrowX, body.top - arrowSize);
                bubble.lineTo(arrowX + arrowSize, body.top);
                bubble.close();
            }
            canvas.drawPath(bubble, fillPaint);
            if (spec.borderWidth > 0f) {
                canvas.drawPath(bubble, borderPaint);
            }
            super.onDraw(canvas);
        }

        /** Takes the tooltip off the screen; calling it again does nothing. */
        public void remove() {
            removeCallbacks(autoHideRunnable);
            shown = false;
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }

        public boolean getIsVisible() {
            return shown && getParent() != null;
        }
    }
}
