/*
 * Fills a list with the user's Facebook pages from the shared StreamingConst.userFbPages, re-read
 * on every call, in the same way the group list works. A page that has a cover photo gets it
 * loaded by Glide into a 40 dp circle. Otherwise the bundled pages icon is shown at the icon size
 * captured from the first page that had a photo. The two size fields are shared across all rows
 * drawn by this adapter.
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
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.UserFacebookPage
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RobotoRegular
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst
import de.hdodenhof.circleimageview.CircleImageView

class PageListAdapter(private val mContext: Context) : BaseAdapter() {
    /**
     * Icon size taken once from a photo row before it is resized. It stays 0 until such a row has
     * been measured.
     */
    private var mWidth = 0
    private var mHeight = 0
    /**
     * Rows are recycled, so the name, icon size and image are set on every call to avoid showing a
     * previous page's values.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val inflater = LayoutInflater.from(mContext)
            convertView = inflater.inflate(R.layout.fb_streamto_layout_items, parent, false)
        }

        // getCount reports userFbPages' size, so positions the list requests index into that same
        // list.
        val page: UserFacebookPage = StreamingConst.userFbPages[position]
        val streamItemName = convertView?.findViewById<RobotoRegular>(R.id.streamName)
        streamItemName?.text = page.name
        if (page.coverPhotoUrl != null) {
            // An unmeasured row reports 0 by 0 and leaves the capture pending for a later photo
            // row.
            if (mWidth == 0 && mHeight == 0) {
                mWidth = convertView!!.findViewById<CircleImageView>(R.id.streamToIcon).measuredWidth
                mHeight = convertView.findViewById<CircleImageView>(R.id.streamToIcon).measuredHeight
            }
            // Page icons are 40 dp, smaller than the 50 dp group icons, after dpToPx conversion
            // and truncation by toInt.
            convertView?.findViewById<CircleImageView>(R.id.streamToIcon)?.layoutParams?.height = StreamingConst.dpToPx(40f,mContext).toInt()
            convertView?.findViewById<CircleImageView>(R.id.streamToIcon)?.layoutParams?.width = StreamingConst.dpToPx(40f,mContext).toInt()
            val myUri = Uri.parse(page.coverPhotoUrl)
            Glide.with(mContext)
                    .load(myUri)
                    .into(convertView!!.findViewById<View>(R.id.streamToIcon) as CircleImageView)
        } else {
            // If no size has been captured yet, a recycled row keeps its 40 dp size from a photo
            // page.
            if (mWidth > 0 && mHeight > 0) {
                convertView?.findViewById<CircleImageView>(R.id.streamToIcon)?.layoutParams?.width = mWidth
                convertView?.findViewById<CircleImageView>(R.id.streamToIcon)?.layoutParams?.height = mHeight
            }
            // A load still pending for this recycled row's previous page is dropped first.
            Glide.with(mContext).clear(convertView!!.findViewById<View>(R.id.streamToIcon))
            (convertView!!.findViewById<View>(R.id.streamToIcon) as CircleImageView).setImageResource(R.drawable.pages)
        }
        // Returning the passed-in view keeps row reuse working.
        return convertView
    }

    override fun getItem(position: Int): Any {
        // Gives the page object from the shared list.
        return StreamingConst.userFbPages[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so they change if the pages are reordered.
        return position.toLong()
    }

    override fun getCount(): Int {
        return StreamingConst.userFbPages.size
    }

}
