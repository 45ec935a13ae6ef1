package com.telrarel.vietplaytv.ui

import androidx.recyclerview.widget.DiffUtil
import com.telrarel.vietplaytv.model.Channel

/** A channel keeps its row while its stream URL stays; the row is redrawn when any field changes. */
class ChannelDiffCallback : DiffUtil.ItemCallback<Channel>() {
    override fun areItemsTheSame(oldItem: Channel, newItem: Channel): Boolean = oldItem.url == newItem.url

    override fun areContentsTheSame(oldItem: Channel, newItem: Channel): Boolean = oldItem == newItem
}
