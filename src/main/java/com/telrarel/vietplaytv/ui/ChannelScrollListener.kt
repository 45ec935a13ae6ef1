package com.telrarel.vietplaytv.ui

import androidx.recyclerview.widget.RecyclerView

/**
 * The channel list's scroll listener. The lazy-loading window itself is drawn by
 * LazyChannelAdapter around the selection, so scrolling needs no work of its own.
 */
class ChannelScrollListener(private val channelManager: ChannelManager) : RecyclerView.OnScrollListener()
