// Stand-in for ceryle FitGridView (co.ceryle.fitgridview.FitGridView); the library is not served here.
// A GridView whose rows share its height: each cell is (height - spacing) / rows tall, so a page of tiles fits
// without scrolling. Columns come from android:numColumns (as on any GridView). The row count is
// android:rowCount when the layout gives it, raised to what the adapter's items need
// (ceil(items / columns)); without it, just what the items need.
package co.ceryle.fitgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class FitGridView extends GridView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private int minRows;
    private int cellHeight;
    private ListAdapter userAdapter;

    public FitGridView(Context context) {
        super(context);
    }

    public FitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readRows(attrs);
    }

    public FitGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readRows(attrs);
    }

    private void readRows(AttributeSet attrs) {
        if (attrs != null) {
            minRows = Math.max(0, attrs.getAttributeIntValue(ANDROID_NS, "rowCount", 0));
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        userAdapter = adapter;
        super.setAdapter(adapter == null ? null : new FittingAdapter(adapter));
    }

    /** The adapter the caller set (the grid itself shows it through a wrapper that sizes the cells). */
    @Override
    public ListAdapter getAdapter() {
        return userAdapter;
    }

    private int rows() {
        int columns = getNumColumns();
        if (columns <= 0) {
            columns = 1;
        }
        int items = userAdapter == null ? 0 : userAdapter.getCount();
        int needed = (items + columns - 1) / columns;
        return Math.max(1, Math.max(minRows, needed));
    }

    private int computeCellHeight(int height) {
        int rows = rows();
        int free = height - getPaddingTop() - getPaddingBottom() - (rows - 1) * getVerticalSpacing();
        return Math.max(0, free / rows);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }
        // Measured again after every data-set change, so the rows follow the item count.
        int cell = computeCellHeight(getMeasuredHeight());
        if (cell != cellHeight) {
            cellHeight = cell;
            // Tiles already on screen take the new height when they are laid out next.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp != null) {
                    lp.height = cell;
                    child.forceLayout();
                }
            }
        }
    }

    /** Hands the caller's tiles to the grid with the fitted height. */
    private final class FittingAdapter implements ListAdapter {
        private final ListAdapter inner;

        FittingAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = inner.getView(position, convertView, parent);
            if (cellHeight > 0) {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                if (lp == null) {
                    lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
                } else {
                    lp.height = cellHeight;
                }
                v.setLayoutParams(lp);
            }
            return v;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }
    }
}
