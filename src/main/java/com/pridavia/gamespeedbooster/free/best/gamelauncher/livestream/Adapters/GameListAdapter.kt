/*
 * Fills a ListView with the games in gameList: each row shows the name and icon and a button label
 * that depends on isStreaming. Views are reused through convertView, so every field is set again
 * on each getView call. Tapping the row container passes the position and the row view to the
 * ListItemClickListener when one is set.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.andexert.library.RippleView
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces.ListItemClickListener
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.App
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RobotoRegular

import java.util.ArrayList

/**
 * isStreaming is public and is read on each getView call, so a changed value shows up as rows are
 * redrawn.
 */
class GameListAdapter(private val activity: Activity, private var gameList : ArrayList<App>,var isStreaming : Boolean) : BaseAdapter(){

    private var listener : ListItemClickListener? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var mView = convertView
        // A new row is inflated only when ListView has no recycled view to reuse.
        if (mView == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            mView = inflater.inflate(R.layout.game_listview_items, null)
        }

        // Both branches set the label, so a recycled row never keeps the previous label; with
        // isStreaming true the row reads "Go Live".
        if(isStreaming){
            mView!!.findViewById<RobotoRegular>(R.id.boost_imageview).text = "Go Live"
        }else{
            mView!!.findViewById<RobotoRegular>(R.id.boost_imageview).text = "Record"
        }


        mView.findViewById<RobotoRegular>(R.id.gameName).text = gameList[position].app_name

        // The model's drawable is used as is; a null icon clears the image left over from a
        // recycled row.
        mView.findViewById<ImageView>(R.id.gameIcon).setImageDrawable(gameList[position].icon)

        mView.findViewById<RippleView>(R.id.gameListContainer).setOnClickListener {
            // Passes the row's own view (convertView is null for freshly inflated rows).
            listener?.clickItem(position,mView)
        }

        return mView
    }

    /**
     * Returns the App at this position as Any, so callers must cast it.
     */
    override fun getItem(position: Int): Any {
        return gameList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return gameList.size
    }

    /**
     * Accepts null, after which row taps report nothing.
     */
    public fun setListener(clickListener: ListItemClickListener?){
        listener = clickListener
    }
}
