/*
 * Shows a list of apps or games where each row has a name, an icon, a boosting switch, a
 * notification switch and an expandable panel with a horizontal strip of mode choices and a save
 * button. Binding copies each AppInfo into its row, and the row's listeners write the user's
 * changes back into the same AppInfo objects in the adapter's list. That list is the state shared
 * between binding and clicks. A chosen mode lives only in AppInfo.modeName until the save button
 * passes it to ModeManager and Database. Every expand action first clears the expanded flag on all
 * items, so at most one row stays open.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.BlockNotificationGameListActivity
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.ModeListActivity
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses.ModeManager
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.ConfigurationModes
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Global
import com.suke.widget.SwitchButton

/**
 * The list passed in is held by reference, not copied, so edits made here (flags, cached icons,
 * removals) change the caller's list too. When _editMode is false, a saved row is removed from the
 * list; when it is true, the row stays.
 */
class AddAppListAdapter(

    ctx: Context,
    gamesOrAppsList: ArrayList<AppInfo>,
    _editMode: Boolean
) : RecyclerView.Adapter<AddAppListAdapter.MyViewHolder>() {
    private val mContext: Context = ctx
    /**
     * The mode list is read once, when the adapter is built, and reversed, so the strip shows
     * modes in reverse of ModeManager's order. Modes added or changed later appear only in a new
     * adapter.
     */
    private val appModes: List<ConfigurationModes> = ModeManager.getInstance(ctx).modes_list.reversed()
    private var gamesOrApps:ArrayList<AppInfo>
    private var database: Database? = null
    private var editMode = false
    /**
     * Indexed by ConfigurationModes.Icon, so Icon must be 0 to 6; for example, Icon 2 picks
     * mode3_selector, and Icon 7 would throw ArrayIndexOutOfBoundsException.
     */
    var modeicon =  intArrayOf(
        R.drawable.mode1_selector, R.drawable.mode2_selector, R.drawable.mode3_selector,
        R.drawable.mode4_selector, R.drawable.mode5_selector, R.drawable.mode6_selector, R.drawable.mode7_selector
    )

    init {
        gamesOrApps =gamesOrAppsList
        database = Database(mContext)
        editMode = _editMode
    }
        /**
         * Holds the inflated row; its child views are looked up by id again on each bind instead
         * of being cached in fields.
         */
        class MyViewHolder(val detailView: View):RecyclerView.ViewHolder(detailView){
            var tag = "N/A"
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.game_item_layout, parent, false))
        }

        override fun getItemCount(): Int {
            return gamesOrApps.size
        }

        /**
         * The id is just the row's position, so after a removal every later row takes the id its
         * neighbour had.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val appInfo = gamesOrApps[position]
            val appName = holder.detailView.findViewById<TextView>(R.id.appOrGameName)
            appName.text = appInfo.appName

            // The icon is loaded from PackageManager on first bind and cached in the AppInfo. If
            // the package is not installed, getAppIcon returns null, the cache stays empty, and
            // the lookup runs again on the next bind.
            if (appInfo.icon == null) {
                val packageName = appInfo.packageName
                val icon = getAppIcon(packageName)

                appInfo.icon=icon
                gamesOrApps[position] = appInfo
                Glide.with(mContext).load(icon)
                    .into(holder.itemView.findViewById<ImageView>(R.id.appOrGameIcon))
            } else {
                Glide.with(mContext).load(appInfo.icon)
                    .into(holder.itemView.findViewById<ImageView>(R.id.appOrGameIcon))
            }

            // The listener is cleared before isChecked is set so that restoring this row's saved
            // state on a recycled holder does not fire the previous row's listener and write into
            // the wrong AppInfo. The state is set without the switch's animation, which would
            // change it only when the animation ends and then call whichever listener is set.
            holder.detailView.findViewById<SwitchButton>(R.id.enable_game_boosting_switch).setOnCheckedChangeListener(null)

            val enableBoosting = holder.detailView.findViewById<SwitchButton>(R.id.enable_game_boosting_switch)
            enableBoosting.setEnableEffect(false)
            enableBoosting.isChecked=appInfo.isEnableBoosting
            enableBoosting.setEnableEffect(true)

            // Writes to the item at the position captured at this bind, not the holder's current
            // position.
            holder.detailView.findViewById<SwitchButton>(R.id.enable_game_boosting_switch).setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                    val model = gamesOrApps[position]
                    model.isEnableBoosting=isChecked
                }
            })
            holder.detailView.findViewById<ImageView>(R.id.editmode_imgview).setOnClickListener(object:View.OnClickListener{
                override fun onClick(p0: View?) {
                    mContext.startActivity(Intent(mContext, ModeListActivity::class.java))
                }

            })

            holder.detailView.findViewById<SwitchButton>(R.id.blockNotification_switch).setOnCheckedChangeListener(null)

            val blockNotification = holder.detailView.findViewById<SwitchButton>(R.id.blockNotification_switch)
            blockNotification.setEnableEffect(false)
            blockNotification.isChecked=appInfo.enableNotification
            blockNotification.setEnableEffect(true)

            // Turning the switch on also opens BlockNotificationGameListActivity; turning it off
            // only stores the flag.
            holder.detailView.findViewById<SwitchButton>(R.id.blockNotification_switch).setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                    if (isChecked) {
                        val intent = Intent(mContext, BlockNotificationGameListActivity::class.java)
                        mContext.startActivity(intent)
                    }
                    val model = gamesOrApps[position]
                    model.enableNotification=isChecked
                }
            })

            holder.detailView.findViewById<CheckBox>(R.id.appPropertiesExpander).setOnCheckedChangeListener(null)

            val expander = holder.detailView.findViewById<CheckBox>(R.id.appPropertiesExpander)
            expander.isChecked=appInfo.expanded


            if (appInfo.expanded) {
                holder.detailView.findViewById<LinearLayout>(R.id.appPropertiesLayout).visibility=View.VISIBLE
            } else {
                holder.detailView.findViewById<LinearLayout>(R.id.appPropertiesLayout).visibility=View.GONE
            }
            // By the time onClick runs, the CheckBox has already toggled, so isChecked is the new
            // state. All items are collapsed and only this one is set, and notifyDataSetChanged
            // rebinds every row so any other open panel closes.
            holder.detailView.findViewById<CheckBox>(R.id.appPropertiesExpander).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    val expand = holder.detailView.findViewById<CheckBox>(R.id.appPropertiesExpander)
                    if (expand.isChecked)
                    {
                        val apL = holder.detailView.findViewById<LinearLayout>(R.id.appPropertiesLayout)
                        apL.visibility=View.VISIBLE
                    }
                    else
                    {
                        val apL = holder.detailView.findViewById<LinearLayout>(R.id.appPropertiesLayout)
                        apL.visibility=View.GONE
                    }
                    for (app in gamesOrApps) {
                        app.expanded=false
                    }

                    val model = gamesOrApps[position]
                    model.expanded=expand.isChecked
                    notifyDataSetChanged()
                }
            })

            // wasExpanded must be read before the loop clears every flag; otherwise the row would
            // always open. For example, tapping an open row gives wasExpanded = true, all items
            // become false, and this row ends false.
            holder.detailView.findViewById<RelativeLayout>(R.id.appLayout).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    val wasExpanded = appInfo.expanded
                    for (app in gamesOrApps) {
                        app.expanded = false
                    }
                    appInfo.expanded= !wasExpanded
                    notifyDataSetChanged()

                }
            })
            // The save icon shows whether Database already holds this package, so the same button
            // reads as saved or not saved.
            if (database!!.isAppExist(appInfo.packageName)) {
                holder.detailView.findViewById<ImageView>(R.id.saveBtn).setImageResource(R.drawable.apply_mode_active)
            } else {
                holder.detailView.findViewById<ImageView>(R.id.saveBtn).setImageResource(R.drawable.save_btn_style)
            }
            // A modeName of "N/A" means the None choice, so the app's mode is removed instead of
            // set. The existence check runs before insertApp so that the toast can tell an update
            // ("Configuration updated") from a first save ("Added"). Outside edit mode, the row
            // then leaves the list, and the whole list is rebound.
            holder.detailView.findViewById<ImageView>(R.id.saveBtn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val app = gamesOrApps[position]
                    if (app.modeName != "N/A") {
                        ModeManager.getInstance(mContext).setAppMode(app.packageName, app.modeName)
                    } else {
                        ModeManager.getInstance(mContext).removeAppMode(app.packageName)
                    }
                    if (database!!.isAppExist(appInfo.packageName)) {
                        Toast.makeText(mContext, "Configuration updated", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(mContext, "Added", Toast.LENGTH_SHORT).show()
                    }
                    database!!.insertApp(app)
                    if (!editMode)
                        gamesOrApps.removeAt(position)
                    notifyDataSetChanged()
                }
            })


            // None is set up first, so on a new holder its view is added to the strip before the
            // mode views and appears leftmost.
            addNoMode(position, holder)
            // Converted from dp on every bind: a 10 dp side margin and a 100 dp height for each
            // mode entry.
            val marginInDp = Global.dpToPx(10F, mContext).toInt()

            val heightInDp = Global.dpToPx(100F, mContext).toInt()
            for (modes in appModes) {
                val mInflater = LayoutInflater.from(mContext)
                // A recycled holder already has this mode's view; it is set up again for this row.
                val itemView = holder.detailView.findViewById<LinearLayout>(R.id.modeListLayout).findViewWithTag<View>(modes.ModeName)
                    ?: mInflater.inflate(R.layout.mode_item_layout, null, false)
                // Only the entry whose name equals the row's saved modeName is highlighted; all
                // others are made transparent, so a reused view does not keep a previous row's
                // highlight.
                if (modes.ModeName==appInfo.modeName)
                {
                    itemView.findViewById<LinearLayout>(R.id.rootModeLayout).setBackgroundResource(R.drawable.mode_applied_selector)
                }
                else
                {
                    itemView.findViewById<LinearLayout>(R.id.rootModeLayout).setBackgroundColor(0x00000000)
                }
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, heightInDp
                )

                params.setMargins(marginInDp, 0, marginInDp, 0)
                itemView.layoutParams = params

                itemView.findViewById<ImageView>(R.id.mode_icon).setImageResource(modeicon[modes.Icon])

                itemView.findViewById<TextView>(R.id.modeName).text = modes.ModeName

                // The tag is the key both for finding a reused view and for
                // resetBackgroundSelection. If two modes share a name, the second finds and
                // overwrites the first one's view, and only one entry is shown.
                itemView.tag=modes.ModeName

                // Each mode view is added only once per holder, keyed by its mode name tag, and
                // reused on later binds, so its highlight and listener follow the row shown now
                if (itemView.parent == null)
                    holder.detailView.findViewById<LinearLayout>(R.id.modeListLayout).addView(itemView)

                // The click reads holder.adapterPosition at click time, so it targets the item the
                // holder shows now.
                itemView.findViewById<LinearLayout>(R.id.rootModeLayout).setOnClickListener(object:View.OnClickListener{
                    override fun onClick(p0: View) {
                        resetBackgroundSelection(p0, holder.detailView.findViewById<LinearLayout>(R.id.modeListLayout), holder.adapterPosition)
                    }

                })
            }
        }

    /**
     * Sets up the fixed "None" entry, tagged "N/A" with the mode0 icon, in the same
     * reuse-or-inflate way as the mode entries in onBindViewHolder.
     */
    private fun addNoMode(position: Int,holder: MyViewHolder) {
        var mInflater: LayoutInflater
        var itemView: View

        val marginInDp = Global.dpToPx(10F, mContext).toInt()

        val heightInDp = Global.dpToPx(100F, mContext).toInt()
        val appInfo = gamesOrApps[position]
        mInflater = LayoutInflater.from(mContext)

        // A recycled holder already has the None view; it is set up again for this row.
        itemView = holder.detailView.findViewById<LinearLayout>(R.id.modeListLayout).findViewWithTag<View>("N/A")
            ?: mInflater.inflate(R.layout.mode_item_layout, null, false)

        // "N/A" is the value that marks no mode, so a row without a mode gets None highlighted.
        if (appInfo.modeName=="N/A")
        {
            itemView.findViewById<LinearLayout>(R.id.rootModeLayout).setBackgroundResource(R.drawable.mode_applied_selector)
            gamesOrApps[position].modeName="N/A"
        }
        else
        {
            itemView.findViewById<LinearLayout>(R.id.rootModeLayout).setBackgroundColor(0x00000000)
        }

        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, heightInDp
        )

        params.setMargins(marginInDp, 0, marginInDp, 0)
        itemView.layoutParams = params

        itemView.findViewById<ImageView>(R.id.mode_icon).setImageResource(R.drawable.mode0)

        itemView.findViewById<TextView>(R.id.modeName).text= "None"

        itemView.tag = "N/A"

        if (itemView.parent == null)
            holder.detailView.findViewById<LinearLayout>(R.id.modeListLayout).addView(itemView)

        // Goes through the same selection path as the other mode entries, so choosing None stores
        // the tag "N/A" as the modeName.
        itemView.findViewById<LinearLayout>(R.id.rootModeLayout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                resetBackgroundSelection(view, holder.detailView.findViewById<LinearLayout>(R.id.modeListLayout), holder.adapterPosition)
            }

        })
    }

    /**
     * Walks every child of the mode strip and highlights each one whose tag equals the clicked
     * view's tag, clearing the rest. The matching tag string becomes the item's modeName, so
     * choosing None stores "N/A". Nothing is saved until the save button is pressed.
     */
    private fun resetBackgroundSelection(v: View, linearLayout: LinearLayout, position: Int) {

        for (v1 in linearLayout.children) {
            if (v1.tag == v.tag) {

                v1.findViewById<LinearLayout>(R.id.rootModeLayout).setBackgroundResource(R.drawable.mode_applied_selector)
                gamesOrApps[position].modeName = v1.tag.toString()
            } else {
                v1.findViewById<LinearLayout>(R.id.rootModeLayout).setBackgroundColor(0x00000000)
            }
        }

    }


    /**
     * Replaces the held list reference instead of copying it, then rebinds every row; later edits
     * go to the new caller's list.
     */
    fun updateDataSet(newAppList:ArrayList<AppInfo>)
    {
        gamesOrApps=newAppList
        notifyDataSetChanged()
    }

    /**
     * Returns null when the package name is not found, after printing the stack trace; any other
     * exception from the lookup is not caught here.
     */
    private fun getAppIcon(appPackageName: String): Drawable? {
        var icon: Drawable? = null
        try {
            icon = mContext.packageManager.getApplicationIcon(appPackageName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()

        }

        return icon
    }


}
