/*
 * Shows Bluetooth devices in a RecyclerView, one row per device, and passes a tapped device to a
 * registered listener as a BTDevice. A row shows the name with the address below it, or only the
 * address when the name is null or empty. The listener is read at tap time, so one set after
 * binding still works.
 */
package com.drareren.startechup.key4lead.adapters

import android.bluetooth.BluetoothDevice
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.Constants
import com.drareren.startechup.key4lead.components.extensions.hide
import com.drareren.startechup.key4lead.components.extensions.show
import com.drareren.startechup.key4lead.components.models.BTDevice
import java.util.UUID

class BluetoothListAdapter(private val btDevices: List<BluetoothDevice>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setOnSelectListener is called, so taps before then do nothing.
     */
    private var onSelect : ((BTDevice)->Unit)? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_bluetooth, parent, false)
        // The holder caches no views, so each bind looks up its TextViews by id.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun getItemCount(): Int = btDevices.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val device = btDevices[position]

        val name = device.name ?: ""
        val readableAddress = device.address ?: ""

        holder.itemView.findViewById<TextView>(R.id.textViewName).text = if (name.isNotEmpty()) name else readableAddress
        // Both branches set the address line's visibility because a recycled row may still hold
        // the state of its previous device.
        if (name.isEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.textViewName).text = readableAddress
            holder.itemView.findViewById<TextView>(R.id.textViewAddress).text = ""
            holder.itemView.findViewById<TextView>(R.id.textViewAddress).hide()
        } else {
            holder.itemView.findViewById<TextView>(R.id.textViewAddress).show()
            holder.itemView.findViewById<TextView>(R.id.textViewName).text = name
            holder.itemView.findViewById<TextView>(R.id.textViewAddress).text = readableAddress
        }

        holder.itemView.setOnClickListener {
            // Falls back to the Serial Port Profile UUID
            val uuid = device.uuids?.firstOrNull()?.uuid ?: UUID.fromString(Constants.SPP)
            // A null or empty uuids array leads to the fallback; otherwise the first UUID is used.
            onSelect?.invoke(BTDevice(device.name ?: "", device.address ?: "", uuid))
        }

    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnSelectListener(listener: (BTDevice) -> Unit) {
        this.onSelect = listener
    }

}
