/*
 * Shows the stream destination names from the given array, one row per entry, using the same row
 * layout as the page and group lists. The icon is chosen by position alone: 0 shows the user icon,
 * 1 the pages icon, and 2 the group icon. The caller's array order must therefore match those
 * three icons for the pictures to fit the names.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RobotoRegular
import de.hdodenhof.circleimageview.CircleImageView

class StreamToAdapter(private val mContext: Context, private val streamTo: Array<String>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val inflater = LayoutInflater.from(mContext)
            convertView = inflater.inflate(R.layout.fb_streamto_layout_items, parent, false)
        }
        val streamItemName = convertView?.findViewById<RobotoRegular>(R.id.streamName)
        streamItemName?.text= streamTo[position]
        // Positions above 2 set no icon, so such a row shows whatever the inflated layout or a
        // recycled row already held.
        when (position) {
            0 -> convertView?.findViewById<CircleImageView>(R.id.streamToIcon)?.setImageResource(R.drawable.user)
            1 -> convertView?.findViewById<CircleImageView>(R.id.streamToIcon)?.setImageResource(R.drawable.pages)
            2 -> convertView?.findViewById<CircleImageView>(R.id.streamToIcon)?.setImageResource(R.drawable.group)
        }
        // convertView is never null here, because it was inflated above whenever the list passed
        // none.
        return convertView!!
    }

    override fun getItem(position: Int): Any {
        return streamTo[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        // The count follows the array size, which may go beyond the three positions that have
        // icons.
        return streamTo.size
    }

}
