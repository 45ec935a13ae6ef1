/*
 * Keeps one channel-list row's name TextView, bound once from the row's view binding when the
 * holder is created.
 */
package com.telrarel.vietplaytv.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrarel.vietplaytv.databinding.ItemChannelFptBinding

/** One row of the channel list (item_channel_fpt). */
class ChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameText: TextView = ItemChannelFptBinding.bind(view).channelName
}
