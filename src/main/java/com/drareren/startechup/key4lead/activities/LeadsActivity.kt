/*
 * Shows stored leads, either every lead or only those for one barcode, with a name search and two
 * sort modes that insert header rows between groups. setupView loads a Realm query and copies it
 * into filteredList. A Realm change listener and the search text watcher both send the live
 * results through filterList, and filterList always ends in sortList. sortList builds a new list
 * with header leads and hands it to the adapter. sortingMap keeps a separate direction for each
 * mode, and sortListBy records the last mode so that toggleSorting flips the direction only when
 * the same mode is chosen again.
 */
package com.drareren.startechup.key4lead.activities

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.widget.TextView

import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.LeadsAdapter
import com.drareren.startechup.key4lead.components.extensions.beVisible
import com.drareren.startechup.key4lead.components.extensions.hide
import com.drareren.startechup.key4lead.components.extensions.show
import com.drareren.startechup.key4lead.components.models.SurveyFormItem
import com.drareren.startechup.key4lead.components.utils.ActivityUtils
import com.drareren.startechup.key4lead.fragments.FormSelectorDialogFragment
import com.drareren.startechup.key4lead.repository.database.EventDatabase
import com.drareren.startechup.key4lead.repository.database.entities.Lead
import com.drareren.startechup.key4lead.repository.database.entities.LeadInfo
import com.drareren.startechup.key4lead.widget.StickyHeaderDecoration

import io.realm.RealmResults

import kotlinx.android.synthetic.main.activity_leads.*

class LeadsActivity : BasePageActivity(), TextWatcher {

    // NONE is only the starting value of sortListBy; it has no entry in sortingMap and no branch
    // in sortList.
    enum class SortBy {
        NAME,
        DATE,
        NONE
    }

    private enum class SortOrder {
        ASC,
        DESC
    }

    private var eventDb: EventDatabase? = null
    private var leads: RealmResults<Lead>? = null
    // Each mode keeps its own direction across mode switches, so going back to a mode restores the
    // direction it last had.
    private val sortingMap = mutableMapOf(
            SortBy.NAME to SortOrder.ASC,
            SortBy.DATE to SortOrder.ASC)
    private var sortListBy = SortBy.NONE
    private lateinit var adapter: LeadsAdapter
    // Working copy of the current results after the search filter; sortList reads this list, never
    // the Realm results directly.
    private var filteredList = ArrayList<Lead>()

    override fun setupView() {
        eventDb = repoManager.eventDb
        // The "barcode" type limits the query to leads with that barcode; any other value, or
        // none, loads every lead. If eventDb is null, leads stays null and filteredList stays
        // empty.
        leads = when (intent.getStringExtra(ActivityUtils.KEY_LIST_TYPE)) {
            "barcode" -> {
                val barcode = intent.getStringExtra(ActivityUtils.KEY_BARCODE)
                eventDb?.getLeadsByBarcode(barcode)?.apply {
                    filteredList.addAll(this)
                }
            }
            else -> {
                eventDb?.leads?.apply {
                    filteredList.addAll(this)
                }
            }
        }
        
        // Null results make this test false, so the list is shown with no rows instead of the
        // empty message.
        if (leads?.isEmpty() == true) {
            recycleViewList.hide()
            textViewEmptyMessage.show()
        } else {
            recycleViewList.show()
            textViewEmptyMessage.hide()
        }

        // The list is wired even when the first query is empty, so a lead stored later shows up.
        leads?.addChangeListener { leadList, changeSet ->
            recycleViewList.beVisible(leadList.isNotEmpty())
            textViewEmptyMessage.beVisible(leadList.isEmpty())
            // Re-applies the current search text to the updated results, so changed or new leads
            // keep the active filter and sort mode.
            filterList(leadList, editTextSearch.text.toString())
        }

        adapter = LeadsAdapter(this, eventDb?.getSurveyForms()?.size ?: 0)
        recycleViewList.apply {
            layoutManager = LinearLayoutManager(this@LeadsActivity, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(StickyHeaderDecoration(recycleViewList, this@LeadsActivity.adapter))
            // Inside apply, a plain adapter would mean the RecyclerView property, so the
            // activity's field is qualified.
            adapter = this@LeadsActivity.adapter
        }

        // Both icons start as ascending to match the ASC entries in sortingMap.
        textViewNameSort.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0)
        textViewDateSort.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0)
        // sortList is called directly rather than through toggleSorting, so the stored NAME
        // direction is used as is and sortListBy becomes NAME.
        sortList(SortBy.NAME)
        editTextSearch.addTextChangedListener(this)
        textViewNameSort.setOnClickListener {
            toggleSorting(SortBy.NAME)
        }
        textViewDateSort.setOnClickListener {
            toggleSorting(SortBy.DATE)
        }
        adapter.setOnFormTap { forms, leadId ->
            openForms(forms, leadId)
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tab 0 selects name sorting; any other position or a null tab selects date. If
                // the date header was tapped while tab 0 was shown, selecting tab 1 flips the date
                // direction, because DATE is already current.
                toggleSorting(
                    when (tab?.position) {
                        0 -> SortBy.NAME
                        else -> SortBy.DATE
                    }
                )
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the Realm results from calling back into this activity's views after it is
        // destroyed.
        leads?.removeAllChangeListeners()
    }

    // Filters the live results rather than filteredList, so deleting characters widens the match
    // again.
    override fun afterTextChanged(s: Editable?) {
        leads?.apply {
            filterList(this, s.toString())
        }
    }

    // Matches a case-insensitive substring of fullName, so "an" keeps both "Ann Lee" and "Dylan".
    // With a non-empty filter, leads with no info or no fullName are dropped; an empty filter
    // keeps every lead.
    private fun filterList(list: List<Lead>, filter: String) {
        filteredList.clear()
        if (filter.isNotEmpty()) {
            filteredList.addAll(
                list.filter { lead -> lead.info?.fullName?.contains(filter, true) == true }
            )
        } else {
            filteredList.addAll(list)
        }

        sortList(sortListBy)
    }

    // For example, with NAME ascending current, tapping name gives NAME descending. Tapping date
    // then uses DATE's stored ascending order, and tapping name again shows NAME still descending.
    private fun toggleSorting(sortBy: SortBy) {
        if (sortBy == sortListBy) {
            sortingMap[sortBy] = if (sortingMap[sortBy] == SortOrder.ASC)
                SortOrder.DESC else SortOrder.ASC
        }
        sortList(sortBy)
    }

    private fun sortList(sortBy: SortBy) {
        // The stored order sets the order of the groups, and of the rows within a name group, and
        // picks the ascending or descending icon below.
        val order = sortingMap[sortBy]
        val sortedList = ArrayList<Lead>()
        when (sortBy) {
            SortBy.NAME -> {
                // The key is the upper-cased first character of fullName, so "bob" and "Bea" share
                // group "B". Empty or missing names form the "" group, which sorts first when
                // ascending and last when descending.
                filteredList.groupBy {
                    it.info?.fullName?.let { fullName ->
                        if (fullName.isNotEmpty()) {
                            fullName.first().toString().toUpperCase()
                        } else "" } ?: ""
                }.toSortedMap(if (order == SortOrder.DESC) reverseOrder() else naturalOrder()).forEach { (groupHeader, groupList) ->
                    // Header row carrying the group title in firstName
                    sortedList.add(
                        Lead().apply {
                            info = LeadInfo("").apply {
                                firstName = groupHeader
                            }
                            isHeader = true
                        }
                    )
                    // Within a letter group, leads are ordered by lastName, then firstName. Null
                    // values sort before non-null ones, and descending order reverses the rows.
                    sortedList.addAll(
                        groupList.sortedWith(compareBy<Lead> { it.info?.lastName }.thenBy { it.info?.firstName })
                            .let { if (order == SortOrder.DESC) it.reversed() else it }
                    )
                }

                textViewNameSort.setSortIndicator(
                    R.color.colorFormGreen,
                    if (order == SortOrder.ASC) R.drawable.ic_sort_ascending
                    else R.drawable.ic_sort_descending
                )
                // No icon is passed, so the date label keeps its current icon and is only
                // recoloured.
                textViewDateSort.setSortIndicator(R.color.colorWhite)
            }
            SortBy.DATE -> {
                // Groups are keyed by the formatted date text, and leads with no createdDate fall
                // into the "" group. Groups follow the calendar, the "" group and the oldest day
                // first, or the other way round in descending order. Within a group the newest
                // lead comes first.
                filteredList.sortedBy { it.createdDate }.groupBy {
                    // The list was sorted by createdDate just before groupBy, whose map keeps keys
                    // in first-seen order, so the groups come out in calendar order without
                    // sorting their keys.
                    it.createdDate?.let { createdDate ->
                        DateFormat.format("MMMM dd, yyyy", createdDate).toString()
                    } ?: ""
                }.entries.let { if (order == SortOrder.DESC) it.reversed() else it }.forEach { (groupHeader, groupList) ->
                    // Header row carrying the group title in firstName
                    sortedList.add(
                        Lead().apply {
                            info = LeadInfo("").apply {
                                firstName = groupHeader
                            }
                            isHeader = true
                        }
                    )
                    sortedList.addAll(
                        groupList.sortedByDescending {
                            it.createdDate
                        }
                    )
                }

                textViewNameSort.setSortIndicator(R.color.colorWhite)
                textViewDateSort.setSortIndicator(
                    R.color.colorFormGreen,
                    if (order == SortOrder.ASC) R.drawable.ic_sort_ascending
                    else R.drawable.ic_sort_descending
                )
            }
        }
        // A copy is passed, so later clear and addAll calls on working lists do not touch what the
        // adapter holds.
        adapter.updateList(sortedList.toList())
        // Recorded last, so the next toggleSorting compares against the mode actually shown.
        sortListBy = sortBy
    }

    // Recolours the text and every relative compound drawable with the same colour. A null
    // drawableEnd keeps the current icon. mutate gives each drawable its own state, so the tint
    // does not reach other views that use the same drawable resource.
    private fun TextView.setSortIndicator(
        colorIndicator: Int,
        drawableEnd: Int? = null
    ) {
        val color = ContextCompat.getColor(this@LeadsActivity, colorIndicator)
        setTextColor(color)
        drawableEnd?.let {
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, it, 0)
        }
        compoundDrawablesRelative.forEach {
            it?.mutate()?.let { drawable ->
                drawable.colorFilter =
                    PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    private fun openForms(currentForms: List<Int>, leadId: String) {
        // Each survey form is marked as selected when its id appears in the lead's currentForms.
        val surveyForms = eventDb?.getSurveyForms()?.map {
            SurveyFormItem(
                id = it.formId,
                title = it.title,
                isSelected = currentForms.contains(it.formId)
            )
        } ?: emptyList()

        // With exactly one form, it opens directly and no dialog is shown. With zero forms or more
        // than one, the selector dialog opens, and with zero it has nothing to pick.
        if (surveyForms.count() == 1) {
            ActivityUtils.startSurveyForm(leadId, surveyForms.first(), this)
        } else {
            FormSelectorDialogFragment.getInstance(ArrayList(surveyForms)).apply {
                buttonTitle = this@LeadsActivity.getString(R.string.close)
                // Picking a form starts that form for this lead and then closes the dialog; the
                // return action only closes the dialog.
                onItemSelectedListener {
                    ActivityUtils.startSurveyForm(leadId, it, this@LeadsActivity)
                    dismiss()
                }
                setOnReturnListener {
                    dismiss()
                }
            }.show(supportFragmentManager)
        }
    }

    // Required by TextWatcher; filtering happens only in afterTextChanged.
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun setPageLayout(): Int = R.layout.activity_leads
}
