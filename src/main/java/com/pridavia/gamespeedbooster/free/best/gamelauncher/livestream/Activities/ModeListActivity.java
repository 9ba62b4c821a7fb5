/*
 * Reads the mode list from the ModeManager singleton and shows it in a RecyclerView; the adapter
 * keeps the list object it is handed rather than a copy. Each row maps its mode's Icon number to a
 * drawable through modeicon, and a tap on a row or on the add button leads to openEditMode, so all
 * navigation goes through that one method. The adapter has no data until the first onResume.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses.ModeManager;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.ConfigurationModes;

import java.util.List;

/**
 * Lists the modes ModeManager holds; the add button opens EditModeActivity with an empty
 * "modename" (a new mode) and a tapped row opens it with that mode's name. EditModeActivity starts
 * this activity again when it closes; the manifest gives it launchMode singleTask, so the instance
 * already in the task comes back to the front, and onResume reloads the list.
 */
public class ModeListActivity extends AppCompatActivity {

    RecyclerView modes_list_recyclerview;
    ModeListAdapter adapter;

    /**
     * Indexed by ConfigurationModes.Icon, so a mode's Icon must lie in 0..6 to match one of these
     * seven drawables.
     */
    int[] modeicon ={R.drawable.mode1_selector,R.drawable.mode2_selector,R.drawable.mode3_selector,R.drawable.mode4_selector,R.drawable.mode5_selector
    ,R.drawable.mode6_selector,R.drawable.mode7_selector};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_list);

        modes_list_recyclerview = findViewById(R.id.modes_list_recyclerview);
        modes_list_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ModeListAdapter();
        // The adapter is attached with modes still null; getItemCount reports 0 until onResume
        // supplies the list.
        modes_list_recyclerview.setAdapter(adapter);

        findViewById(R.id.add_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name is how EditModeActivity is told to create a new mode instead of
                // editing an existing one.
                openEditMode("");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the activity comes back to the front, so modes
        // added or changed in EditModeActivity show up here; setModes redraws every row.
        adapter.setModes(ModeManager.getInstance(this).modes_list);
    }

    void openEditMode(String modename) {
        Intent intent = new Intent(this, EditModeActivity.class);
        intent.putExtra("modename", modename);
        startActivity(intent);
    }

    class ModeListAdapter extends RecyclerView.Adapter<ModeListAdapter.ViewHolder> {
        List<ConfigurationModes> modes;

        /**
         * Stores the caller's list itself, so later changes to it only reach the screen after
         * another notifyDataSetChanged.
         */
        void setModes(List<ConfigurationModes> modes) {
            this.modes = modes;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.applymode_modeview, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ConfigurationModes current = modes.get(position);
            holder.title.setText(current.ModeName);
            // For example, Icon 2 selects modeicon[2], which is mode3_selector.
            holder.icon.setImageResource(modeicon[current.Icon]);
            // A new listener is set on each bind, because recycled holders would otherwise still
            // open the mode they showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditMode(current.ModeName);
                }
            });
        }

        @Override
        public int getItemCount() {
            return modes == null ? 0 : modes.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView title;

            ViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.imageView);
                title = itemView.findViewById(R.id.title);
            }
        }
    }
}
