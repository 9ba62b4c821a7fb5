/*
 * Fills a list with the user's Facebook groups, reading StreamingConst.userFbGroups directly on
 * every call, so the row count, items and views all come from that shared list. Each row shows the
 * group's name and an icon. If the group has a picture, Glide loads it into a 50 dp circle. If
 * not, a bundled group icon is shown at the icon's first measured size, which mWidth and mHeight
 * carry from one getView call to the next.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.bumptech.glide.Glide
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.UserFacebookGroup
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RobotoRegular
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst
import de.hdodenhof.circleimageview.CircleImageView

class GroupListAdapter(private val mContext: Context) : BaseAdapter() {
    /**
     * mWidth and mHeight hold the icon's own measured size, taken once from the first picture row.
     * A value of 0 means the size has not been taken yet.
     */
    private var mWidth = 0
    private var mHeight = 0
    /**
     * A recycled convertView still shows the previous group's name, icon size and image, so every
     * branch below must set all three again.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val inflater = LayoutInflater.from(mContext)
            convertView = inflater.inflate(R.layout.fb_streamto_layout_items, parent, false)
        }
        // The position must be valid for userFbGroups, since getCount reports that list's size.
        val group: UserFacebookGroup = StreamingConst.userFbGroups[position]
        val streamItemName = convertView?.findViewById<RobotoRegular>(R.id.streamName)
        streamItemName?.text  = group.name
        if (group.pictureUrl != null) {
            // The size is read before the 50 dp resize, so it is the layout's own size. A freshly
            // inflated row may not be measured yet and report 0 by 0, in which case the capture is
            // simply tried again on the next picture row.
            if (mWidth == 0 && mHeight == 0) {
                mWidth = convertView!!.findViewById<CircleImageView>(R.id.streamToIcon).measuredWidth
                mHeight = convertView.findViewById<CircleImageView>(R.id.streamToIcon).measuredHeight
            }
            // Both sides become 50 dp, converted by StreamingConst.dpToPx and truncated to whole
            // pixels by toInt.
            convertView?.findViewById<CircleImageView>(R.id.streamToIcon)?.layoutParams?.height = StreamingConst.dpToPx(50f,mContext).toInt()
            convertView?.findViewById<CircleImageView>(R.id.streamToIcon)?.layoutParams?.width = StreamingConst.dpToPx(50f,mContext).toInt()
            val myUri = Uri.parse(group.pictureUrl)
            Glide.with(mContext)
                    .load(myUri)
                    .into(convertView!!.findViewById<View>(R.id.streamToIcon) as CircleImageView)
        } else {
            // The size is restored only after it has been captured. Until then, a recycled row
            // coming from a picture row keeps its 50 dp size.
            if (mWidth > 0 && mHeight > 0) {
                convertView?.findViewById<CircleImageView>(R.id.streamToIcon)?.layoutParams?.width = mWidth
                convertView?.findViewById<CircleImageView>(R.id.streamToIcon)?.layoutParams?.height = mHeight
            }
            // A load still pending for this recycled row's previous group is dropped first.
            Glide.with(mContext).clear(convertView!!.findViewById<View>(R.id.streamToIcon))
            (convertView!!.findViewById<View>(R.id.streamToIcon) as CircleImageView).setImageResource(R.drawable.group)
        }
        // The same view that was passed in is returned whenever one was supplied, which is what
        // lets the list reuse rows.
        return convertView
    }

    /**
     * Returns the shared list's group itself, not a copy.
     */
    override fun getItem(position: Int): Any {
        return StreamingConst.userFbGroups[position]
    }

    /**
     * The row index serves as the id, so ids are not stable if the list's order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return StreamingConst.userFbGroups.size
    }

}
