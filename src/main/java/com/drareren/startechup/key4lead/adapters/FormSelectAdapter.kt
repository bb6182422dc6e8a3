/*
 * Shows survey forms as rows with a title and a logo tinted green when the form is selected and
 * gray otherwise, and a tap on a row hands that form to onItemSelected. The adapter only reads the
 * list it is given, so a selection change shows up only after the caller updates the items and
 * rebinds.
 */
package com.drareren.startechup.key4lead.adapters

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.models.SurveyFormItem
import kotlinx.android.synthetic.main.row_form.view.*

class FormSelectAdapter(private val list: ArrayList<SurveyFormItem>) : RecyclerView.Adapter<FormSelectAdapter.FormViewHolder>() {
    // Read when the tap happens, so it can be set after binding; while it is null, taps do
    // nothing.
    var onItemSelected: ((SurveyFormItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormViewHolder {
        return FormViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_form, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: FormViewHolder, position: Int) {
        val item = list[position]
        holder.itemView.textViewName.text = item.title

        holder.itemView.setOnClickListener {
            onItemSelected?.invoke(item)
        }

        // The tint is set on every bind in both cases, so a recycled row never keeps the color of
        // the item it showed before.
        val color = ContextCompat.getColor(holder.itemView.context,
                if (item.isSelected) R.color.colorFormGreen else R.color.colorFormGray)
        holder.itemView.imageViewLogo.setColorFilter(color)
    }

    class FormViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
