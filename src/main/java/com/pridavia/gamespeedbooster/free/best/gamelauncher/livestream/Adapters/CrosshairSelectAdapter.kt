/*
 * Shows a fixed set of twenty crosshair drawables, one per row, and reports a tapped crosshair to
 * a listener. The listener receives the drawable resource id, not the row position, so the caller
 * can use the value directly as an image resource.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R

class CrosshairSelectAdapter(private val mContext: Context): RecyclerView.Adapter<CrosshairSelectAdapter.MyViewHolder>() {
    /**
     * Null until a listener is set; while null, taps are ignored.
     */
    private var listener : CrosshairListItemClickListener? = null

    interface CrosshairListItemClickListener
    {
        fun onCrosshairClickedItem(item: Int)
    }


    /**
     * Passing null stops taps from being reported.
     */
    fun setCrosshairListItemClickListener(onclickListener: CrosshairListItemClickListener?)
    {
        listener = onclickListener
    }

    /**
     * Array order sets row order and its length sets the item count.
     */
    private val crossHairs = arrayOf(
        R.drawable.ic_crosshair1,
        R.drawable.ic_crosshair2,
        R.drawable.ic_crosshair3,
        R.drawable.ic_crosshair4,
        R.drawable.ic_crosshair5,
        R.drawable.ic_crosshair6,
        R.drawable.ic_crosshair7,
        R.drawable.ic_crosshair8,
        R.drawable.ic_crosshair9,
        R.drawable.ic_crosshair10,
        R.drawable.ic_crosshair11,
        R.drawable.ic_crosshair12,
        R.drawable.ic_crosshair13,
        R.drawable.ic_crosshair14,
        R.drawable.ic_crosshair15,
        R.drawable.ic_crosshair16,
        R.drawable.ic_crosshair17,
        R.drawable.ic_crosshair18,
        R.drawable.ic_crosshair19,
        R.drawable.ic_crosshair20
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.crosshair_item,
            parent, false
        )
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return crossHairs.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A drawable resource id; for example, position 0 gives R.drawable.ic_crosshair1.
        val item = crossHairs[position]

        holder.detailView.findViewById<ImageView>(R.id.crossHair).setImageResource(item)
        // The listener field is read when the tap happens, so a listener set after binding still
        // receives taps.
        holder.detailView.findViewById<ImageView>(R.id.crossHair).setOnClickListener {
            listener?.onCrosshairClickedItem(item)
        }
    }
    class MyViewHolder(val detailView: View) : RecyclerView.ViewHolder(detailView)
}
