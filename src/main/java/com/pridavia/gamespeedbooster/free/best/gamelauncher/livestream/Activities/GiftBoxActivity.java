/*
 * Shows a full-screen list of apps built from the JSON array that GiftBoxFeed.apps() returns, and
 * opens an app's link when its row is tapped. onCreate sets up the window and views, then SaveApps
 * turns each JSON entry into a GiftBoxApp, moves the featured entry to the top and hands the list
 * to GiftBoxAppAdapter. templist is shared: the adapter binds rows from it, and the tap handler
 * reads links from it by the same index. Taps reach the handler through RecyclerTouchListener,
 * which watches touches on the RecyclerView and reports a single tap as a click on the row under
 * the finger.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;

import giftbox.GiftBoxFeed;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftBoxActivity extends AppCompatActivity {

    RecyclerView app_recycler;
    LinearLayout main_view;
    GiftBoxAppAdapter mAdapter_app;
    /**
     * Rows in display order; the adapter keeps this same list object, so positions reported by
     * taps index into what is shown.
     */
    List<GiftBoxApp> templist = new ArrayList<GiftBoxApp>();
    /**
     * The featured entry, held apart while parsing so it can be put at index 0 afterwards; if
     * several entries are featured, each overwrites the one before, so only the last is kept.
     */
    GiftBoxApp featureapp = null;
    ProgressBar progressBar_loading;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar so the list fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gift_box);

        progressBar_loading = findViewById(R.id.progressBar_loading);
        main_view = findViewById(R.id.main_view);
        // The list is parsed, bound and shown right here in onCreate, with no background work,
        // before the screen first appears.
        SaveApps(GiftBoxFeed.apps());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button in the action bar closes the screen; every other item falls through
        // to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void SaveApps(JSONArray resp) {
        for (int i = 0; i < resp.length(); i++)
            try {
                // optJSONObject gives null for an element that is not an object; the first
                // getString below then throws, and the catch skips that entry.
                JSONObject obj = resp.optJSONObject(i);

                GiftBoxApp app = new GiftBoxApp();
                // getString and getInt throw JSONException when a key is missing, so an entry
                // lacking any of these fields is logged and skipped whole rather than added with
                // blanks.
                app.setName(obj.getString("Name"));
                app.setIcon_URL(obj.getString("Icon"));
                app.setFeature_Image_URL(obj.getString("FeatureImage"));
                app.setDescription(obj.getString("Description"));
                // Any nonzero number counts as featured: 1 or 2 gives true, and 0 gives false.
                app.setFeaturedApp(obj.getInt("Featureapp") != 0);
                app.setAppURL(obj.getString("AppUrl"));
                app.setRating(obj.getInt("Rating"));
                app.setNo_Of_Reviews(obj.getInt("NoOfReviews"));

                // Example: entries A (Featureapp 0), B (1), C (0) leave templist as [A, C] and
                // featureapp as B.
                if (app.FeaturedApp) {
                    featureapp = app;
                } else
                    templist.add(app);


            } catch (Exception e) {
                Log.e("MyMessage", "ERROR IN LOOP : " + e.toString());
            }


        // Puts the featured entry first and shifts the rest down one, so [A, C] with B becomes [B,
        // A, C]; with no featured entry the order stays as in the JSON.
        if (featureapp != null)
            templist.add(0, featureapp);

        app_recycler = findViewById(R.id.app_recycler);
        // The constructor stores templist itself, so later changes to templist appear after a
        // notify call.
        mAdapter_app = new GiftBoxAppAdapter(templist, this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        app_recycler.setLayoutManager(mLayoutManager);
        app_recycler.setItemAnimator(new DefaultItemAnimator());
        app_recycler.setAdapter(mAdapter_app);

        mAdapter_app.notifyDataSetChanged();

        // The spinner is hidden and the content shown only once the list is bound.
        progressBar_loading.setVisibility(View.GONE);
        main_view.setVisibility(View.VISIBLE);

        /*TouchListener*/

        app_recycler.addOnItemTouchListener(new RecyclerTouchListener(GiftBoxActivity.this, app_recycler, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {


                // The position comes from the touched child, and templist is the same list the
                // adapter shows, so the index matches the row tapped. Uri.parse does not check the
                // text; a link that no app can open is ignored.
                Uri uri = Uri.parse(templist.get(position).AppURL);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


    }


    /**
     * Takes a View so it has the shape of a click handler; it goes through onBackPressed, which
     * here just finishes.
     */
    public void onBackPress(View v) {
        onBackPressed();
    }

    /**
     * Back closes this screen directly with finish().
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    public void onBackClick(View v) {
        finish();
    }

    /**
     * Plain data holder for one list entry; the adapter and the tap handler read its public fields
     * directly, and each setter only assigns.
     */
    public static class GiftBoxApp {
        public String Name;
        public String Icon_URL;
        public String Feature_Image_URL;
        public String Description;
        public String AppURL;
        public boolean FeaturedApp = false;
        public int Rating;
        public int No_Of_Reviews;

        public void setName(String name) {
            Name = name;
        }

        public void setIcon_URL(String icon_URL) {
            Icon_URL = icon_URL;
        }

        public void setFeature_Image_URL(String feature_Image_URL) {
            Feature_Image_URL = feature_Image_URL;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public void setFeaturedApp(boolean featuredApp) {
            FeaturedApp = featuredApp;
        }

        public void setAppURL(String appURL) {
            AppURL = appURL;
        }

        public void setRating(int rating) {
            Rating = rating;
        }

        public void setNo_Of_Reviews(int no_Of_Reviews) {
            No_Of_Reviews = no_Of_Reviews;
        }
    }

    /**
     * Binds each GiftBoxApp to a row showing name, description, icon and rating, plus a banner
     * image for the featured entry.
     */
    public class GiftBoxAppAdapter extends RecyclerView.Adapter<GiftBoxAppAdapter.MyViewHolder> {
        public List<GiftBoxApp> appList;
        Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView appname, description;
            public ImageView icon, featureimage;
            public MaterialRatingBar materialRatingBar;

            public MyViewHolder(View view) {
                super(view);
                appname = view.findViewById(R.id.app_name);
                description = view.findViewById(R.id.description);
                icon = view.findViewById(R.id.app_icon);
                featureimage = view.findViewById(R.id.featureimage);

                materialRatingBar = view.findViewById(R.id.materialRatingBar);

            }
        }


        public GiftBoxAppAdapter(List<GiftBoxApp> appList, Context context) {
            this.appList = appList;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself; parent
            // is still passed so the row's layout params are made for it.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.giftbox_app, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            GiftBoxApp app = appList.get(position);
            holder.appname.setText(app.Name);
            holder.description.setText(app.Description);

            // Any exception from starting the icon load is swallowed, so the row still shows its
            // name, description and rating.
            try {
                Glide.with(context).load(app.Icon_URL).into(holder.icon);
            } catch (Exception e) {
            }

            // The bar's maximum is 5, so a Rating of 4 sets a progress of 4 out of 5.
            holder.materialRatingBar.setMax(5);
            holder.materialRatingBar.setProgress(app.Rating);

            // Visibility is set in both branches because holders are reused: a holder that last
            // showed the featured row may next be bound to a plain one and must hide its banner.
            if (app.FeaturedApp) {
                holder.featureimage.setVisibility(View.VISIBLE);
                Glide.with(context).load(app.Feature_Image_URL).into(holder.featureimage);
            } else
                holder.featureimage.setVisibility(View.GONE);


        }

        @Override
        public int getItemCount() {
            return appList.size();
        }
    }

    /**
     * Callback that RecyclerTouchListener uses to report a tap on a row together with that row's
     * adapter position.
     */
    public interface ClickListener {
        void onClick(View view, final int position);

        void onLongClick(View view, int position);
    }


    /**
     * Watches touches on their way to the RecyclerView without taking them over, and turns a
     * completed single tap into a ClickListener.onClick call.
     */
    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private GiftBoxActivity.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final GiftBoxActivity.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true on the up
                    // event of a single tap, which is the signal onInterceptTouchEvent waits for.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // Finds the row under the touch point; it is null when the touch falls between rows or
            // below the last row, and then no click is reported.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Always false, so the RecyclerView keeps handling every gesture and scrolling still
            // works; for the same reason the onTouchEvent below is not called for these touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
