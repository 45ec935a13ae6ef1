/*
 * Channel list adapter that tracks one selected position itself and reports clicks as adapter
 * positions to onClick. Each bind shows the name, marks the row selected when its position
 * matches, and dims rows more than five positions from the selection to 0.7 alpha.
 * setSelectedIndex refreshes only the old and new rows, while notifySelectionChanged rebinds all
 * rows.
 */
package com.telrarel.vietplaytv.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.telrarel.vietplaytv.R
import com.telrarel.vietplaytv.model.Channel

class LazyChannelAdapter(private val onClick: (Int) -> Unit) : 
    ListAdapter<Channel, ChannelViewHolder>(diffCallback) {
    
    companion object {
        private val diffCallback = ChannelDiffCallback()
    }

    /**
     * Starts at 0 and is never checked against the list size.
     */
    private var selectedPosition: Int = 0

    fun getSelectedIndex(): Int {
        return selectedPosition
    }

    fun setSelectedIndex(index: Int) {
        val oldPos = selectedPosition
        selectedPosition = index
        // Range checks skip notifications for an index like -1 or an empty list.
        if (oldPos in 0 until itemCount) notifyItemChanged(oldPos)
        if (selectedPosition in 0 until itemCount) notifyItemChanged(selectedPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_channel_fpt, parent, false)
        val holder = ChannelViewHolder(view)
        // bindingAdapterPosition is -1 while the holder is detached or being removed, so those
        // clicks are ignored.
        view.setOnClickListener { if (holder.bindingAdapterPosition >= 0) onClick(holder.bindingAdapterPosition) }
        return holder
    }

    /** Rebinds every row, so the selection and its lazy-loading window are drawn anew. */
    fun notifySelectionChanged() {
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val item = getItem(position)
        holder.nameText.text = item.name
        holder.itemView.isSelected = position == selectedPosition
        
        // LAZY-LOADING WINDOW +/- 5
        val isInWindow = position >= selectedPosition - 5 && position <= selectedPosition + 5
        
        if (isInWindow) {
            holder.itemView.alpha = 1f
        } else {
            holder.itemView.alpha = 0.7f
        }
    }

}
