/*
 * Shows speed-test servers in a RecyclerView, each row with sponsor, location name and
 * straight-line distance from myLocation. The row whose Id matches selectedServer gets a selection
 * mark and highlight colour, and every other row is reset. A tap passes that row's Server to the
 * listener, if one has been set. updateList replaces the whole list and redraws every row.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.internetspeedtest

import android.content.Context
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R

class ServerListAdapter(
    private val mContext: Context,
    private var serverList: List<Server>,
    val selectedServer: Server,
    val myLocation: Location
) :

    RecyclerView.Adapter<ServerListAdapter.ViewHolder>() {

    /**
     * Null until setOnServerSelectionListener is called, so taps before then are ignored by the
     * safe call.
     */
    private var serverSelectionListener: ServerSelectionListener? = null

    interface ServerSelectionListener {

        fun onServerSelect(serverSelected: Server)

    }

    fun setOnServerSelectionListener(listener: ServerSelectionListener) {

        serverSelectionListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(mContext)
            .inflate(R.layout.server_item_layout, parent, false)


        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val server = serverList[position]
        holder.serverItemView.findViewById<TextView>(R.id.sponserName).text = server.sponsorName

        holder.serverItemView.findViewById<TextView>(R.id.sponserLocation).text =
            server.serverLocation
        val serverLocation = Location("Dest")
        serverLocation.latitude = server.latitude
        serverLocation.longitude = server.longitude
        // distanceTo returns metres as a Float, so dividing by 1000 gives kilometres: 12345 m
        // becomes 12.345 and shows as 12.35 km.
        val distance = myLocation.distanceTo(serverLocation) / 1000

        holder.serverItemView.findViewById<TextView>(R.id.distance).text =
            java.lang.String.format("%.2f km", distance)

        // Matching by Id rather than by object equality means a different instance of the same
        // server is still highlighted.
        if (server.Id == selectedServer.Id) {
            holder.serverItemView.findViewById<View>(R.id.selection).visibility = View.VISIBLE
            holder.serverItemView.findViewById<View>(R.id.backgroundView)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.colorServerSelectionCard
                    )
                )
        } else {
            // Both branches set both views because holders are recycled, and without this reset a
            // reused row would keep an earlier highlight.
            holder.serverItemView.findViewById<View>(R.id.selection).visibility = View.GONE
            holder.serverItemView.findViewById<View>(R.id.backgroundView).setBackgroundColor(0)
        }

        // The listener is read when the tap happens, so one set after binding still receives the
        // event.
        holder.serverItemView.setOnClickListener {
            serverSelectionListener?.onServerSelect(server)
        }
    }

    override fun getItemCount(): Int {
        return serverList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val serverItemView = view
    }

    fun updateList(newList: List<Server>) {
        serverList = newList
        // Old and new lists are not compared, so every row is rebound.
        notifyDataSetChanged()
    }
}
