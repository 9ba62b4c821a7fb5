/*
 * Shows the configuration modes from ModeManager as a vertical list inside this RelativeLayout and
 * applies the tapped mode through FirstFragment. Each constructor stores a LayoutInflater and then
 * calls init, which inflates the layout into this view, binds a ModeAdapter to the recycler view
 * and adds a touch listener. Taps act only after setToolTipView has supplied a tooltip view: the
 * tooltip is removed and the mode at the tapped position is applied. ModeAdapter binds each mode's
 * name and an icon picked from a fixed table by the mode's Icon index.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews.PopupWindows;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.viewtooltip.ViewTooltip;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Fragments.FirstFragment;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses.ModeManager;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.ConfigurationModes;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RecyclerTouchListener;

import java.util.List;

public class ApplyModeView extends RelativeLayout {

    /**
     * Set through setToolTipView; while it is null, taps on the list do nothing.
     */
    ViewTooltip.TooltipView tooltipView;
    LayoutInflater mInflater;

    /**
     * Every constructor assigns mInflater before calling init, because init inflates with it and
     * would fail on a null inflater.
     */
    public ApplyModeView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        init(context);
    }

    public ApplyModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init(context);
    }

    public ApplyModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInflater = LayoutInflater.from(context);
        init(context);
    }

    public void setToolTipView(ViewTooltip.TooltipView  tooltipView) {
        this.tooltipView=tooltipView;
    }
    public void init(final Context _context) {
        RecyclerView mRecyclerView;

        // With attachToRoot true the layout's views are added as children of this view and inflate
        // returns this view, so the recycler view is found among them.
        View mView = mInflater.inflate(R.layout.applymode_customview, this, true);

        mRecyclerView = mView.findViewById(R.id.modes_recyclerview);

        ModeAdapter listAdapter = new ModeAdapter(_context, ModeManager.getInstance(_context).modes_list);

        // 1. set layoutManger
        mRecyclerView.setLayoutManager(new LinearLayoutManager(_context));
        // 2. set adapter
        mRecyclerView.setAdapter(listAdapter);
        // 3. notify data set changed
        listAdapter.notifyDataSetChanged();








        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(_context, mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if(tooltipView!=null){
                    tooltipView.remove();



                    // The click position is used as an index into modes_list, fetched again from
                    // ModeManager; it names the tapped row as long as that list has the same order
                    // as when the adapter bound it.
                    FirstFragment.instance.applyModes(ModeManager.getInstance(_context).modes_list.get(position));

                }


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));




    }

    public class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.ViewHolder> {
        List<ConfigurationModes> configurations;
        Context context;

        /**
         * Drawable per icon index, so a mode's Icon must be from 0 to 6: Icon 2 selects
         * mode3_selector, while 7 or more throws ArrayIndexOutOfBoundsException in
         * onBindViewHolder.
         */
        public int modeicon []={R.drawable.mode1_selector,R.drawable.mode2_selector,R.drawable.mode3_selector,R.drawable.mode4_selector,R.drawable.mode5_selector
        ,R.drawable.mode6_selector,R.drawable.mode7_selector};

        public ModeAdapter(Context context, List<ConfigurationModes> configurations) {
            this.configurations = configurations;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.applymode_modeview, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

           final ConfigurationModes current= configurations.get(position);

            holder.title.setText(current.ModeName);
            holder.icon.setImageResource(modeicon[current.Icon]);


        }

        @Override
        public int getItemCount() {
            // The size is read from the list on each call, so the row count follows the list the
            // adapter was given.
            return configurations.size();
        }



        class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView title;

            public ViewHolder(View itemView) {
                super(itemView);
                icon=itemView.findViewById(R.id.imageView);
                title=itemView.findViewById(R.id.title);
            }
        }
    }
}
