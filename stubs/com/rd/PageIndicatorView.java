// Stand-in for romandanylyk PageIndicatorView (com.rd.PageIndicatorView); the library is not served here.
// Draws one dot per page of the ViewPager it follows, the selected page's dot highlighted. It follows page
// changes, adapter changes and the adapter's data-set changes of that pager.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Draws one dot per adapter page, with the current page's dot in a fixed accent colour and the
 * rest in grey. The followed ViewPager's listeners and the adapter's observer keep the count and
 * selection in step.
 */
public class PageIndicatorView extends View {

    private static final int SELECTED_COLOR = 0xFFFF9F2E;
    private static final int UNSELECTED_COLOR = 0x80A0A0A0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Dot radius and the gap between dots, in pixels. */
    private float radiusPx;
    private float spacingPx;
    private int count;
    private int selection;

    private ViewPager viewPager;
    private PagerAdapter observedAdapter;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setSelection(position);
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter,
                                     @Nullable PagerAdapter newAdapter) {
            observeAdapter(newAdapter);
        }
    };

    public PageIndicatorView(Context context) {
        super(context);
        init();
    }

    /**
     * The attribute set is passed only to View, so piv_ attributes set in a layout have no effect
     * here, unlike the library, which reads them.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        radiusPx = dp(6);
        spacingPx = dp(8);
    }

    private float dp(int value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Gap between two dots, in dp. */
    public void setPadding(int paddingDp) {
        spacingPx = dp(paddingDp);
        requestLayout();
        invalidate();
    }

    /** Dot radius, in dp. */
    public void setRadius(int radiusDp) {
        radiusPx = dp(radiusDp);
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        if (count > 0) {
            position = Math.max(0, Math.min(count - 1, position));
        }
        if (position != selection) {
            selection = position;
            invalidate();
        }
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        viewPager = pager;
        if (pager == null) {
            observeAdapter(null);
            return;
        }
        pager.addOnPageChangeListener(pageChangeListener);
        pager.addOnAdapterChangeListener(adapterChangeListener);
        observeAdapter(pager.getAdapter());
    }

    private void observeAdapter(PagerAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        updateCount();
    }

    private void updateCount() {
        int newCount = observedAdapter == null ? 0 : observedAdapter.getCount();
        int current = viewPager == null ? selection : viewPager.getCurrentItem();
        count = newCount;
        selection = newCount == 0 ? 0 : Math.max(0, Math.min(newCount - 1, current));
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dots = count * 2 * radiusPx + Math.max(0, count - 1) * spacingPx;
        int w = (int) Math.ceil(dots) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(2 * radiusPx) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float dots = count * 2 * radiusPx + (count - 1) * spacingPx;
        int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        float x = getPaddingLeft() + (contentW - dots) / 2f + radiusPx;
        float y = getPaddingTop() + contentH / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(x, y, radiusPx, paint);
            x += 2 * radiusPx + spacingPx;
        }
    }
}
