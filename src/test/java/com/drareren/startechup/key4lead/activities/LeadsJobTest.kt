/*
 * Robolectric tests of the leads list screen, using the app and fake server from AppTest.
 * dashboardWithLeads signs in, waits for the dashboard to finish loading survey forms, and writes
 * four leads straight into the event database through lead(). Each test then builds LeadsActivity
 * from the intent that was started, via open(). rows() lays the list out and turns every visible
 * row into a string, so whole screens compare as lists. Leads written while a list is open must
 * appear without reopening it, so those checks poll with waitUntil.
 */
package com.drareren.startechup.key4lead.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.drareren.startechup.key4lead.AppTest
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.models.LeadAnswer
import com.drareren.startechup.key4lead.components.models.SurveyFormItem
import com.drareren.startechup.key4lead.components.utils.ActivityUtils
import com.drareren.startechup.key4lead.repository.network.response.ParticipantResponse
import kotlinx.android.synthetic.main.activity_leads.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.row_created_lead.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.GregorianCalendar

class LeadsJobTest : AppTest() {

    /**
     * Signs in, opens the dashboard and waits for its launch updates (general data and survey forms, twice),
     * then stores leads as a scan would; the dashboard is paused as when another screen comes up.
     */
    private fun dashboardWithLeads(): MainActivity {
        signIn()
        val dashboard = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waiting for both form requests, and then for both forms to be stored, means the form
        // selector tested later finds exactly two forms.
        waitUntil { server.calls().count { it.path.contains("GetSurveyForms") } == 2 }
        Thread.sleep(300)
        waitUntil { app.repoManager.eventDb?.getSurveyForms()?.size == 2 }
        dashboard.pause()
        val main = dashboard.get()
        // The first and third leads share a barcode; only the first is uploaded and only the third
        // lists form 21. The last lead has no names. Days 4 and 5 at different hours give two date
        // groups.
        lead("Anne", "Adams", "3101000123", 5, 9, uploaded = true)
        lead("Ben", "Baker", "3101000456", 4, 10)
        lead("Cole", "Bell", "3101000123", 5, 11, form = 21)
        lead("", "", "3101000789", 4, 12)
        return main
    }

    private fun lead(first: String, last: String, barcode: String, day: Int, hour: Int, uploaded: Boolean = false, form: Int? = null, month: Int = 2, year: Int = 2024) {
        val db = app.repoManager.eventDb!!
        // Empty values are left out, so the nameless lead carries only its barcode answer.
        val answers = listOf("firstName" to first, "lastName" to last, "barcode" to barcode)
            .filter { it.second.isNotEmpty() }.map { LeadAnswer(0, "string", it.second, it.first) }
        db.insertOrUpdate(ParticipantResponse(answers).toLead(db.leadForm).apply {
            // GregorianCalendar months count from 0: the default 2 shows as March, 3 as April and
            // 11 as December in the date headers.
            createdDate = GregorianCalendar(year, month, day, hour, 0).time
            isUploaded = uploaded
            form?.let { info!!.forms.add(it) }
        })
    }

    private fun open(intent: Intent): LeadsActivity {
        val leads = Robolectric.buildActivity(LeadsActivity::class.java, intent).setup().get()
        waitUntil { true }
        return leads
    }

    /** Rows as shown: "#title" for a header, the name (with "+" when synced) for a lead. */
    private fun rows(leads: LeadsActivity): List<String> {
        val list = leads.recycleViewList
        // A RecyclerView has no children until it is measured and laid out; an exact 480 by 4000
        // size fits every row of these short lists, so all of them are attached.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            // Headers are bare TextViews and lead rows come from row_created_lead, so the view
            // type picks the format.
            if (it is TextView) "#${it.text}" else it.textViewName.text.toString() + if (it.leadBadge.isChecked) "+" else ""
        }
    }

    @Test
    fun listsSearchesSortsAndOpensSurveyForms() {
        val main = dashboardWithLeads()
        main.imageViewLeads.performClick()
        val leads = open(shadowOf(main).nextStartedActivity)
        assertEquals("Leads", leads.textViewTitle.text.toString())
        val noName = leads.getString(R.string.no_name)
        // Name order is the default: the nameless lead comes first under an empty header, then one
        // header per last-name initial; only the uploaded lead shows the badge.
        assertEquals(listOf("#", noName, "#A", "Adams, Anne+", "#B", "Baker, Ben", "Bell, Cole"), rows(leads))

        leads.textViewDateSort.performClick()
        // Days run ascending, but later hours come first inside a day: on day 4 the hour 12 lead
        // precedes the hour 10 one, and on day 5 hour 11 precedes hour 9.
        assertEquals(listOf("#March 04, 2024", noName, "Baker, Ben", "#March 05, 2024", "Bell, Cole", "Adams, Anne+"), rows(leads))

        // Search keeps the date order; the nameless lead drops out, and a name nobody has empties the list.
        leads.editTextSearch.setText("B")
        // The two B matches fall on different days, so both date headers stay.
        assertEquals(listOf("#March 04, 2024", "Baker, Ben", "#March 05, 2024", "Bell, Cole"), rows(leads))
        leads.editTextSearch.setText("zz")
        assertEquals(emptyList<String>(), rows(leads))
        leads.editTextSearch.setText("")

        // A lead stored while the list is open shows up.
        lead("Dana", "Cruz", "3101000456", 4, 8)
        // The open list picks up the new lead by itself, so the test polls until the row appears.
        waitUntil { rows(leads).contains("Cruz, Dana") }
        // Moving from the date key to the name key starts ascending; clicking the name key while
        // it is already active reverses it instead, as the barcode test shows.
        leads.textViewNameSort.performClick()
        assertEquals(listOf("#", noName, "#A", "Adams, Anne+", "#B", "Baker, Ben", "Bell, Cole", "#C", "Cruz, Dana"), rows(leads))

        // Two survey forms: the selector marks the one Cole filled; picking the other opens its survey.
        val row = leads.recycleViewList.getChildAt(6)
        // Position 6 of the name-sorted rows is the lead that lists form 21.
        assertEquals(View.VISIBLE, row.imageViewForm.visibility)
        row.imageViewForm.performClick()
        waitUntil { dialogTexts(leads, "form_selector_dialog") != null }
        val dialog = leads.supportFragmentManager.findFragmentByTag("form_selector_dialog")!!.view!!
        assertTrue(dialogTexts(leads, "form_selector_dialog")!!.containsAll(listOf("Product interest", "Visit follow-up", leads.getString(R.string.close))))
        val forms = dialog.findViewById<android.support.v7.widget.RecyclerView>(R.id.recycleViewForms)
        val filled = PorterDuffColorFilter(ContextCompat.getColor(leads, R.color.colorFormGreen), PorterDuff.Mode.SRC_ATOP)
        // Only the first form's logo gets the green SRC_ATOP filter, matching the form id added to
        // that lead.
        assertEquals(listOf(true, false), (0..1).map { forms.getChildAt(it).findViewById<ImageView>(R.id.imageViewLogo).colorFilter == filled })
        forms.getChildAt(1).performClick()
        val survey = shadowOf(leads).nextStartedActivity
        assertEquals(SurveyActivity::class.java.name, survey.component?.className)
        val item = survey.getParcelableExtra<SurveyFormItem>(ActivityUtils.KEY_FORM)!!
        // Tapping the second form starts SurveyActivity with form 22, that form's stored title and
        // the tapped lead's uuid.
        assertEquals(22, item.id)
        assertEquals(app.repoManager.eventDb!!.getSurveyForms()!![1].title, survey.getStringExtra(ActivityUtils.KEY_TITLE))
        assertEquals(app.repoManager.eventDb!!.leads.first { it.info?.lastName == "Bell" }.uuid, survey.getStringExtra(ActivityUtils.KEY_LEAD_ID))
    }

    @Test
    fun listsTheLeadsOfOneBarcode() {
        val main = dashboardWithLeads()
        ActivityUtils.startLeadsForBarcode(main, "3101000123")
        val leads = open(shadowOf(main).nextStartedActivity)
        assertEquals(listOf("#A", "Adams, Anne+", "#B", "Bell, Cole"), rows(leads))

        ActivityUtils.startLeadsForBarcode(main, "3101000999")
        val none = open(shadowOf(main).nextStartedActivity)
        assertEquals(View.VISIBLE, none.textViewEmptyMessage.visibility)
        assertEquals(View.GONE, none.recycleViewList.visibility)

        // Leads of that barcode stored while the empty list is open show up; the active key's
        // heading flips the order, and days group in calendar order.
        lead("Eve", "Dunn", "3101000999", 4, 8)
        lead("Gil", "Ellis", "3101000999", 1, 9, month = 11, year = 2023)
        lead("Ida", "Fox", "3101000999", 2, 10, month = 3)
        // Three leads with three different initials give six rows, headers included.
        waitUntil { rows(none).size == 6 }
        assertEquals(View.GONE, none.textViewEmptyMessage.visibility)
        // Name order is already active here, so this click reverses it to descending.
        none.textViewNameSort.performClick()
        assertEquals(listOf("#F", "Fox, Ida", "#E", "Ellis, Gil", "#D", "Dunn, Eve"), rows(none))
        none.textViewDateSort.performClick()
        assertEquals(listOf("#December 01, 2023", "Ellis, Gil", "#March 04, 2024", "Dunn, Eve", "#April 02, 2024", "Fox, Ida"), rows(none))
        none.textViewDateSort.performClick()
        assertEquals(listOf("#April 02, 2024", "Fox, Ida", "#March 04, 2024", "Dunn, Eve", "#December 01, 2023", "Ellis, Gil"), rows(none))
    }

    @Test
    fun stickyHeaderIsTheGroupOfTheTopRowAfterResorting() {
        val main = dashboardWithLeads()
        main.imageViewLeads.performClick()
        val leads = open(shadowOf(main).nextStartedActivity)
        val list = leads.recycleViewList
        // The first item decoration draws the sticky header; its private headerView field, read by
        // reflection, holds the header it drew last.
        val decoration = list.getItemDecorationAt(0)
        val headerView = decoration.javaClass.getDeclaredField("headerView").apply { isAccessible = true }
        // Scrolls the given position to the top of a 40 pixel viewport and draws once onto a
        // bitmap so the decoration's drawing pass runs. It then returns the text of the header the
        // decoration holds; clearing the field first keeps an earlier draw from being read.
        fun drawnHeader(top: Int): String? {
            (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(top, 0)
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 40)
            assertEquals(top, list.getChildAdapterPosition(list.getChildAt(0)))
            headerView.set(decoration, null)
            list.draw(Canvas(Bitmap.createBitmap(480, 40, Bitmap.Config.ARGB_8888)))
            return (headerView.get(decoration) as TextView?)?.text?.toString()
        }
        // By name: "", A (2), B (4) ... ; by date: March 04 (0), March 05 (3).
        assertEquals("A", drawnHeader(2))
        assertEquals("B", drawnHeader(4))
        assertEquals("B", drawnHeader(5))
        // The second tab resorts by date: position 5 becomes the last day-5 lead and position 1
        // the first day-4 lead, so the header follows the new order.
        leads.tabLayout.getTabAt(1)!!.select()
        assertEquals("March 05, 2024", drawnHeader(5))
        assertEquals("March 04, 2024", drawnHeader(1))
    }
}
