/*
 * Shows past logins as list rows or grid rows, chosen once by the ViewType given at construction,
 * each with the event name and an icon. All holders are of a single kind, so onBindViewHolder
 * picks its views by holder class, and only list rows show a status marking the current login.
 * Icons load through Glide from iconUrl, keyed by loginDate, and rows without a URL show a default
 * logo. A tap hands the row's Login to the listener set through setOnItemSelectListener.
 */
package com.drareren.startechup.key4lead.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.extensions.beVisible
import com.drareren.startechup.key4lead.repository.database.entities.Login

/**
 * The list is read by position and never changed here; type decides the layout of every row, not
 * the viewType argument.
 */
class LoginHistoryAdapter(private val list: List<Login>, private val type: ViewType) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var onItemSelected: ((Login) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (type == ViewType.LIST)
            LoginListHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_login_history_list_item, parent, false))
        else LoginGridHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.row_login_history_grid_item, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]

        val textViewName: TextView
        val imageView: ImageView

        if (holder is LoginListHolder) {
            imageView = holder.imageView
            textViewName = holder.textViewName
            holder.textViewStatus.beVisible(item.isCurrent)

        } else {
            // Any holder that isn't a list holder is cast to a grid holder, matching the two kinds
            // onCreateViewHolder builds.
            holder as LoginGridHolder

            imageView = holder.imageView
            textViewName = holder.textViewName
        }

        textViewName.text = item.eventName

        holder.itemView.setOnClickListener {
            onItemSelected?.invoke(item)
        }

        // The loginDate signature gives each date its own cache entry, so the same URL with a new
        // loginDate is fetched again instead of showing the cached image.
        if (item.iconUrl.isNullOrEmpty().not()) {
            Glide.with(holder.itemView.context)
                    .load(item.iconUrl)
                    .signature(ObjectKey(item.loginDate))
                    .into(imageView)
        } else {
            // This also replaces an image left on a recycled view, once a load still running for
            // the row's earlier login is cleared.
            Glide.with(holder.itemView.context).clear(imageView)
            imageView.setImageResource(R.drawable.event_logo_default)
        }
    }

    /**
     * Passing null removes the listener, and taps then do nothing.
     */
    fun setOnItemSelectListener(listener: ((Login) -> Unit)?) {
        onItemSelected = listener
    }

    enum class ViewType {GRID, LIST}

    /**
     * Views are looked up once when the holder is created, so binding doesn't search the row each
     * time.
     */
    class LoginGridHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textViewName: TextView = view.findViewById(R.id.textViewName)
        val imageView: ImageView = view.findViewById(R.id.imageViewLogo)
    }

    class LoginListHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textViewName: TextView = view.findViewById(R.id.textViewName)
        val imageView: ImageView = view.findViewById(R.id.imageViewLogo)
        val textViewStatus: TextView = view.findViewById(R.id.textViewStatus)
    }
}
