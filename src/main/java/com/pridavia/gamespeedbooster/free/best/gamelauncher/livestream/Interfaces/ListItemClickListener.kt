/*
 * Callbacks for deleting or tapping a list row, with or without the row's position.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces

import android.view.View

interface ListItemClickListener {
    fun onDeleteItem(position: Int)

    fun clickItem(position: Int, view: View)

    fun clickItem(view: View)
}
