/*
 * Shows one row per app with its icon, name and a notification-blocking switch, and keeps each
 * switch's value in the App objects of deviceApps. When a model has no icon, the first bind looks
 * the icon up through the package manager and stores it back into the list, so later binds load
 * the cached drawable through Glide. Each toggle writes into the list and then tells the
 * registered listener whether any app is still blocked. Callers read the edited list with
 * getUpdatedDataset, and setUpdateDataSet replaces the list without calling any notify method.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters

import android.content.Context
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
import com.suke.widget.SwitchButton

import java.util.ArrayList

class BlockedNotificationAppAdapter(private val mContext: Context, private var deviceApps: ArrayList<App>) :
    RecyclerView.Adapter<BlockedNotificationAppAdapter.MyViewHolder>() {

    /**
     * Called on every switch toggle with true when at least one app in the list has
     * blockNotification set, and false when none has.
     */
    interface BlockNotificationChangeListener
    {
        fun onBlockStateChange(newValue : Boolean)
    }

    /**
     * Stays null until setNotificationChangeListener is called, and until then toggles are only
     * written into the list.
     */
    private var statusChangeListener : BlockNotificationChangeListener? = null


    class MyViewHolder(val detailView: View) : RecyclerView.ViewHolder(detailView) {
        var tag = "N/A"
    }

    override fun getItemCount(): Int {
        return deviceApps.size
    }

    fun setNotificationChangeListener(listener : BlockNotificationChangeListener){
        statusChangeListener = listener
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val currentItem = deviceApps[position]
        if (currentItem.icon != null) {
            Glide.with(mContext)
                .load(currentItem.icon)
                .into(holder.itemView.findViewById<ImageView>(R.id.appIconBlockApps))
        } else {
            // Returns null for a package the package manager does not know, so nothing usable is
            // cached and the next bind of this position looks it up again.
            val icon = getAppIcon(currentItem.packageName)
            deviceApps[position].icon = icon
            Glide.with(mContext)
                .load(icon)
                .into(holder.itemView.findViewById<ImageView>(R.id.appIconBlockApps))
        }
        holder.itemView.findViewById<TextView>(R.id.blockNotificationAppName).setText(currentItem.app_name)
        // The switch state comes from the model on every bind, because recycled rows keep the
        // previous row's switch state. It is set without the switch's animation, which would
        // change it only when the animation ends, after a later bind of this holder.
        holder.itemView.findViewById<SwitchButton>(R.id.blockNotification_switch).setOnCheckedChangeListener(null)
        holder.itemView.findViewById<SwitchButton>(R.id.blockNotification_switch).setEnableEffect(false)
        holder.itemView.findViewById<SwitchButton>(R.id.blockNotification_switch).isChecked = currentItem.blockNotification
        holder.itemView.findViewById<SwitchButton>(R.id.blockNotification_switch).setEnableEffect(true)

        // The old row's listener is cleared before isChecked and the new one set after it, so the
        // bind itself fires no listener.
        holder.itemView.findViewById<SwitchButton>(R.id.blockNotification_switch).setOnCheckedChangeListener { _, isChecked ->
            deviceApps[position].blockNotification = isChecked
            // find stops at the first blocked app, so the result is null only when no app is
            // blocked; for example, turning off the only blocked app makes the listener receive
            // false.
            val blockedApp = deviceApps.find {
                it.blockNotification
            }

            statusChangeListener?.onBlockStateChange(blockedApp != null)
        }
    }

    /**
     * Returns the same list object the switches write into, so it reflects every toggle made so
     * far.
     */
    fun getUpdatedDataset() : ArrayList<App>
    {
        return deviceApps
    }

    public fun setUpdateDataSet(newApps: ArrayList<App>)
    {
        deviceApps = newApps
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.block_notification_app_items,
            parent, false
        )
        return MyViewHolder(v)
    }

    /**
     * Returns the installed app's icon, or null after printing the stack trace when the package is
     * not found.
     */
    private fun getAppIcon(appPackageName: String): Drawable? {
        var packageIcon: Drawable? = null
        val packageManger = mContext.packageManager
        packageIcon = try {
            packageManger.getApplicationIcon(appPackageName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return null
        }
        return packageIcon
    }
}
