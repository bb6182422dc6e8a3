/*
 * Lists leads with header rows between them and gives the sticky header decoration what it needs
 * to pin the current section's header. updateList replaces the whole list. Each row is either a
 * header, which is a bare TextView showing the lead's first name, or a lead card with name,
 * company, position, id, rating icon, sync badge and form icon. A tap on a card opens the lead
 * form for that lead's id. A tap on the form icon passes the lead's form ids and uuid to the
 * callback set through setOnFormTap.
 */
package com.drareren.startechup.key4lead.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.LeadRating
import com.drareren.startechup.key4lead.components.extensions.beVisible
import com.drareren.startechup.key4lead.components.extensions.show
import com.drareren.startechup.key4lead.components.utils.ActivityUtils
import com.drareren.startechup.key4lead.repository.database.entities.Lead
import com.drareren.startechup.key4lead.widget.StickyHeaderDecoration
import kotlinx.android.synthetic.main.row_created_lead.view.*

class LeadsAdapter(private val context: Context,
                   private val formCount: Int): RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderDecoration.StickyHeaderInterface {

    // Takes the lead's form ids and its uuid; it stays null until setOnFormTap is called, and form
    // icon taps do nothing until then.
    private var onFormTap: ((List<Int>, String) -> Unit)? = null
    // Only updateList changes this list, and every position lookup in the adapter and in the
    // header callbacks reads it.
    private var leads = ArrayList<Lead>()

    // Used by the decoration and by getItemViewType; the position must be inside the current list.
    override fun isHeader(itemPosition: Int) = leads[itemPosition].isHeader

    // The nearest header at or above the item, in the list now shown
    override fun getHeaderPositionForItem(itemPosition: Int): Int =
        (itemPosition downTo 0).firstOrNull { isHeader(it) } ?: itemPosition

    override fun bindHeaderData(header: View, headerPosition: Int) {
        val lead = leads[headerPosition]
        // Does nothing when the pinned position is not a header or the inflated header view is not
        // a TextView.
        if (!lead.isHeader || header !is TextView) return
        header.text = lead.info?.firstName ?: ""
    }

    override fun getHeaderLayout(headerPosition: Int): Int {
        return R.layout.row_header
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == VIEW_HEADER) R.layout.row_header else R.layout.row_created_lead
        // Uses an anonymous holder; binding reaches child views through the synthetic accessors on
        // itemView.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {}
    }

    override fun getItemViewType(position: Int): Int {
        return if (leads[position].isHeader) VIEW_HEADER else VIEW_ITEM
    }

    override fun getItemCount(): Int = leads.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val lead = leads[position]
        val info = lead.info
        val v = holder.itemView

        // A header row is told apart by its view being a TextView, not by its view type, and the
        // early return skips all card binding.
        if (v is TextView) {
            v.text = info?.firstName ?: ""
            return
        } else {
            v.setOnClickListener {
                ActivityUtils.startLeadForm(v.context, info?.id)
            }
        }
        // Falls back to the no_name string when fullName is null, empty or only whitespace. For
        // example, "  " trims to empty and shows no_name, while " Ann " is shown untrimmed.
        val name = if (info?.fullName?.trim().isNullOrEmpty().not() && info != null) info.fullName else v.context.getString(R.string.no_name)
        v.textViewName.text = name

        v.textViewCompany.text = info?.company
        v.textViewPosition.text = info?.position
        v.textViewId.text = info?.id

        // Visibility is set for each field on every bind, so a recycled card doesn't keep another
        // lead's shown or hidden fields.
        v.textViewName.show()
        v.textViewCompany.beVisible(info?.company.isNullOrEmpty().not())
        v.textViewPosition.beVisible(info?.position.isNullOrEmpty().not())
        v.textViewId.beVisible(info?.id.isNullOrEmpty().not())

        // The lowercased rating is matched against the LeadRating values, and anything else,
        // including null, gets the default icon.
        val rating = info?.leadRating?.toLowerCase()

        if (rating == LeadRating.HOT.value) {
            v.imageViewLead.setImageResource(R.drawable.ic_lead_hot)
        } else if (rating == LeadRating.WARM.value) {
            v.imageViewLead.setImageResource(R.drawable.ic_lead_warm)
        } else if (rating == LeadRating.COLD.value) {
            v.imageViewLead.setImageResource(R.drawable.ic_lead_cold)
        } else {
            v.imageViewLead.setImageResource(R.drawable.default_lead_icon)
        }

        v.leadBadge.isChecked = lead.isSynced

        // Captured at bind time, so a tap passes the form ids as they were when the row was bound;
        // a lead with no info or no forms gives an empty list and a gray icon.
        val forms = info?.forms?.toList() ?: emptyList()
        val color = ContextCompat.getColor(v.context, if (forms.isNotEmpty()) R.color.colorFormGreen else R.color.colorFormGray)
        // The form icon is hidden when formCount is zero or less.
        v.imageViewForm.beVisible(formCount > 0)
        v.imageViewForm.setColorFilter(color)

        v.imageViewForm.setOnClickListener {
            // The uuid is looked up by the bound position when the tap happens, while the form ids
            // come from the list captured at bind.
            onFormTap?.invoke(forms, leads[position].uuid)
        }

    }

    fun setOnFormTap(callback: (List<Int>, String) -> Unit) {
        onFormTap = callback
    }

    // Copies newList into the adapter's own list instead of keeping a reference to it, then
    // redraws every row.
    fun updateList(newList: List<Lead>) {
        leads.clear()
        leads.addAll(newList)
        notifyDataSetChanged()
    }

    companion object {
        /**
         * getItemViewType returns these two values, and onCreateViewHolder maps them to the card
         * and header layouts.
         */
        const val VIEW_ITEM = 1
        const val VIEW_HEADER = 0
    }
}
