/*
 * Shows EmailDialogFragment over a fully set-up LoginActivity with two preselected choices,
 * switches the first row off, presses Yes and checks the result callback. The dialog is looked up
 * by the "email_dialog" tag, so the test depends on show() using that tag. It polls because the
 * dialog does not appear at once.
 */
package com.drareren.startechup.key4lead.fragments

import android.support.v7.widget.RecyclerView
import android.widget.ToggleButton
import com.drareren.startechup.key4lead.AppTest
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.activities.LoginActivity
import com.drareren.startechup.key4lead.components.models.Choice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The e-mail choice dialog, which no screen opens yet: its rows, and Yes hands back the selected ones. */
class EmailDialogFragmentTest : AppTest() {

    @Test
    fun yesHandsBackTheChoicesLeftSelected() {
        // setup() drives the activity through its lifecycle so its fragment manager can take the
        // dialog.
        val host = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // This stays null until the onDialogResult callback runs; the final !! fails at once if
        // Yes delivers nothing.
        var result: List<Choice>? = null
        val choices = arrayOf(
            Choice(1, "Brochure", "thank_you_email").apply { isSelected = true },
            Choice(2, "Price list", "thank_you_email").apply { isSelected = true }
        )
        EmailDialogFragment.getInstance("Send Email", choices).apply {
            onDialogResult { result = it }
        }.show(host.supportFragmentManager)
        waitUntil { dialogTexts(host, "email_dialog") != null }

        val dialog = host.supportFragmentManager.findFragmentByTag("email_dialog") as EmailDialogFragment
        val rows = dialog.view!!.findViewById<RecyclerView>(R.id.recycleViewEmailItems)
        assertTrue(dialogTexts(host, "email_dialog")!!.containsAll(listOf("Send Email", "Brochure", "Price list")))
        // Clicking the toggle in row 0 switches Brochure from selected to unselected, which is why
        // only Price list is expected back.
        rows.getChildAt(0).findViewById<ToggleButton>(R.id.buttonChoice).performClick()
        dialog.view!!.findViewById<android.view.View>(R.id.buttonYes).performClick()

        assertEquals(listOf("Price list"), result!!.map { it.label })
    }
}
