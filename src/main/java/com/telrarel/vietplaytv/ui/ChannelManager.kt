/*
 * Holds the channel list and selected index behind a 3-column grid RecyclerView and keeps the
 * LazyChannelAdapter highlight and scroll position in step with the selection. initialize must run
 * first: until then the adapter is null and its updates are skipped. moveFocus and stepChannel
 * compute a new index and assign it through the selectedIndex setter, which drops out-of-range
 * values. showChannelList and hideChannelList animate the overlay, and cleanup detaches the
 * listeners and adapter.
 */
package com.telrarel.vietplaytv.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.telrarel.vietplaytv.databinding.ActivityMainBinding
import com.telrarel.vietplaytv.model.Channel
import com.telrarel.vietplaytv.util.M3uParser

/**
 * Manages channel list state and operations
 */
class ChannelManager(
    private val context: Context,
    private val binding: ActivityMainBinding
) {
    
    private var adapter: LazyChannelAdapter? = null
    @JvmField
    var channels: List<Channel> = emptyList()
    /**
     * updateChannels does not reset this, so after a shorter list arrives it can point past the
     * end and getCurrentChannel returns null.
     */
    var selectedIndex: Int = 0
        set(index) {
            // Out-of-range values are ignored, so with an empty list every assignment is dropped
            // and the old index stays.
            if (index !in channels.indices) return
            field = index
            adapter?.setSelectedIndex(index)
            adapter?.notifySelectionChanged()

            scrollToPosition(index)
        }
    
    var onChannelSelected: ((Int) -> Unit)? = null
    
    fun initialize() {
        // The callback is read at click time, so onChannelSelected may be set after initialize.
        this.adapter = LazyChannelAdapter { index -> onChannelSelected?.invoke(index) }
        binding.channelList.layoutManager = GridLayoutManager(context, 3)
        binding.channelList.adapter = adapter
        
        // Performance optimizations
        binding.channelList.setHasFixedSize(true)
        binding.channelList.setItemViewCacheSize(20)
        binding.channelList.setDrawingCacheEnabled(true)
        binding.channelList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
        
        // Set up lazy loading
        setupLazyLoading()
    }
    
    private fun setupLazyLoading() {
        val scrollListener = ChannelScrollListener(this)
        binding.channelList.addOnScrollListener(scrollListener)
    }
    
    fun updateChannels(newChannels: List<Channel>) {
        this.channels = newChannels
        
        // Update adapter with the new list
        adapter?.submitList(newChannels)
    }
    
    fun getChannelAt(index: Int): Channel? {
        return if (index in channels.indices) channels[index] else null
    }
    
    fun getCurrentChannel(): Channel? {
        return getChannelAt(selectedIndex)
    }
    
    val channelsCount: Int get() = channels.size
    
    fun showChannelList() {
        binding.channelOverlay.visibility = View.VISIBLE
        AnimationUtils.slideInBottom(binding.channelOverlay)
        // Deferred until after layout so the selected row's view holder can exist; if it is still
        // off-screen, no focus is requested.
        binding.channelList.post {
            adapter?.notifySelectionChanged()
            binding.channelList.scrollToPosition(selectedIndex)
            binding.channelList.findViewHolderForAdapterPosition(selectedIndex)?.itemView?.requestFocus()
        }
    }
    
    fun hideChannelList() {
        // Visibility becomes GONE only after the slide ends, so isChannelListVisible stays true
        // during the animation.
        AnimationUtils.slideOutBottom(binding.channelOverlay) {
            binding.channelOverlay.visibility = View.GONE
        }
    }
    
    val isChannelListVisible: Boolean
        get() = binding.channelOverlay.visibility == View.VISIBLE
    
    fun moveFocus(delta: Int): Int {
        if (channels.isEmpty()) return selectedIndex
        val total = channels.size
        if (total == 1) return selectedIndex
        // With 3 columns, -3 means one row up; from the top row it is ignored rather than clamped
        // to 0.
        if (delta == -3 && selectedIndex < 3) return selectedIndex
        val requested = selectedIndex + delta
        // Clamp below the start, wrap around past the end
        val next = when {
            requested < 0 -> 0
            // Past the end wraps by modulo: with 10 channels, index 8 plus 3 gives 11, then 1;
            // going below 0 clamps to 0.
            requested >= total -> requested.mod(total)
            else -> requested
        }
        selectedIndex = next
        return next
    }
    
    fun stepChannel(delta: Int): Int {
        if (channels.isEmpty()) return selectedIndex
        val total = channels.size
        val currentIndex = selectedIndex
        val lastIndex = total - 1
        if (total == 1) return currentIndex
        
        val requestedIndex = currentIndex + delta
        val nextIndex = when {
            requestedIndex < 0 -> 0
            // Only a forward step from the last channel wraps to 0; any other overshoot clamps to
            // the last index. With 10 channels, 8 plus 5 gives 9 and 9 plus 1 gives 0.
            requestedIndex >= total -> if (currentIndex == lastIndex && delta > 0) 0 else lastIndex
            else -> requestedIndex
        }
        selectedIndex = nextIndex
        return nextIndex
    }
    
    fun findChannelByName(channelName: String): Int {
        return channels.indexOfFirst { ch ->
            val name = M3uParser.INSTANCE.normalizeForMatch(ch.name)
            val query = M3uParser.INSTANCE.normalizeForMatch(channelName)
            // Matching works either way after normalization, so a longer query still finds a
            // shorter name; the result is -1 when nothing matches.
            name.contains(query) || query.contains(name)
        }
    }
    
    fun optimizeForPerformance() {
        // Disable item animations for better performance
        binding.channelList.itemAnimator = null
        
        // Optimize RecyclerView for large playlists
        val screenWidth = context.resources.displayMetrics.widthPixels
        val itemWidth = screenWidth / 3 // 3 columns
        // Items are assumed square at one third of the width: on 1920x1080, 1080/640 = 1, plus 2
        // gives 3 visible rows and a cache of 6, which replaces the 20 set in initialize.
        val visibleItems = (context.resources.displayMetrics.heightPixels / itemWidth) + 2
        val cacheSize = visibleItems * 2
        
        binding.channelList.setItemViewCacheSize(cacheSize)
    }
    
    fun cleanup() {
        // Clear references to prevent memory leaks
        binding.channelList.clearOnScrollListeners()
        binding.channelList.adapter = null
        // After this, selection and list changes only update local state, because adapter calls
        // are skipped.
        adapter = null
    }
    
    private fun scrollToPosition(index: Int) {
        binding.channelList.layoutManager?.scrollToPosition(index)
    }
}
