/*
 * Lists apps that have a crosshair entry and lets the user remove each one. A remove tap first
 * writes false for that package through Database, then drops the App from the list, reports the
 * position to the listener, reports an empty list after the last removal, and redraws all rows.
 * Missing icons are looked up from the package manager on bind and cached in the App object when
 * found. updateDataset swaps in a new list and redraws it.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.App
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database

import java.util.ArrayList

class CrosshairWhiteListAdapter(private var gameList : ArrayList<App>,private var mActivity : Activity) : RecyclerView.Adapter<CrosshairWhiteListAdapter.MyViewHolder>() {

    /**
     * onItemRemove gets the position the row had when it was bound; onListEmpty follows it once
     * the list has no items left.
     */
    interface ItemRemoveListener{
        fun onItemRemove(position : Int)
        fun onListEmpty()
    }
    private var removeListener : ItemRemoveListener? = null
    fun setOnItemRemoveListener(listener : ItemRemoveListener){
        removeListener = listener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.app_item_layout, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val currentItem = gameList[position]
        if(currentItem.icon != null){
            Glide.with(mActivity).load(currentItem.icon).into(holder.itemView.findViewById<ImageView>(R.id.appIcon))
        }else{
            val icon = getAppIcon(currentItem.packageName)
            // A failed lookup stores nothing, so the next bind of this row looks the icon up
            // again.
            if(icon != null) {
                gameList[position].icon = icon
                currentItem.icon = icon
                Glide.with(mActivity).load(icon).into(holder.itemView.findViewById<ImageView>(R.id.appIcon))
            }
        }
        holder.itemView.findViewById<TextView>(R.id.appName).text = currentItem.app_name
        holder.itemView.findViewById<TextView>(R.id.removeAppText).setOnClickListener(View.OnClickListener {
            // The stored value is changed before the list, so the saved state no longer has the
            // crosshair for this package even if the later steps are skipped.
            Database(mActivity).updateCrossHairValue(currentItem.packageName,false)
            // Removes by object rather than by index, so it takes out the first App equal to this
            // row's item.
            gameList.remove(currentItem)
            // position is the value captured at bind time; after a removal above this row it is
            // refreshed only by the rebind that follows.
            removeListener?.onItemRemove(position)
            if(gameList.size < 1){
                removeListener?.onListEmpty()
            }
            // A full refresh rebinds every row, so each click handler captures its new position
            // after the list shifts; for example, after removing item 0, the old item 1 is rebound
            // as position 0.
            notifyDataSetChanged()
        })
    }

    private fun getAppIcon(appPackageName: String): Drawable? {
        var packageIcon: Drawable? = null
        val packageManger = mActivity.packageManager
        packageIcon = try {
            packageManger.getApplicationIcon(appPackageName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return null
        }
        return packageIcon
    }
    override fun getItemCount(): Int {
        return gameList.size
    }

    fun updateDataset(newList : ArrayList<App>){
        gameList = newList
        notifyDataSetChanged()
    }

    /**
     * Ids equal positions, so an item's id changes when an earlier item is removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class MyViewHolder(val detailView: View) : RecyclerView.ViewHolder(detailView)
}
