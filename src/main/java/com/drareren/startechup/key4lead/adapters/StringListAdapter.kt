/*
 * Shows a plain list of strings and reports taps by their position.
 */
package com.drareren.startechup.key4lead.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.drareren.startechup.key4lead.R
import kotlinx.android.synthetic.main.row_picker_item.view.*

class StringListAdapter(private var items: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onSelectListener: ((Int) -> Unit)? = null
    // The listener gets the tapped row's index, not its text, so callers look the string up in
    // their own list. Passing null stops taps from being reported.
    fun setOnSelectListener(listener: ((Int) -> Unit)?) {
        onSelectListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_picker_item, parent, false)
        ) {

        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.textViewItem.text = item

        // The listener is attached to the text view, not to the whole row.
        holder.itemView.textViewItem.setOnClickListener {
            onSelectListener?.invoke(position)
        }
    }
}
