/*
 * Builds and fires the intents that move between the app's screens. It also fires browser intents
 * for the info and privacy pages and shows a forced-logout dialog. Most public methods delegate to
 * the private startActivity helper. That helper creates an explicit intent, attaches a title under
 * KEY_TITLE, lets the caller's lambda add extras or flags, then starts it. Receiving screens read
 * those extras back through the KEY_ constants declared here, so a changed key string must be
 * matched where it is read.
 */
package com.drareren.startechup.key4lead.components.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentManager
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.activities.LeadActivity
import com.drareren.startechup.key4lead.activities.LeadsActivity
import com.drareren.startechup.key4lead.activities.LoginActivity
import com.drareren.startechup.key4lead.activities.MainActivity
import com.drareren.startechup.key4lead.activities.NFCActivity
import com.drareren.startechup.key4lead.activities.PrintActivity
import com.drareren.startechup.key4lead.activities.PrinterSettingsActivity
import com.drareren.startechup.key4lead.activities.ScanActivity
import com.drareren.startechup.key4lead.activities.SettingsActivity
import com.drareren.startechup.key4lead.activities.SurveyActivity
import com.drareren.startechup.key4lead.activities.SwitchEventActivity
import com.drareren.startechup.key4lead.components.models.SurveyFormItem
import com.drareren.startechup.key4lead.fragments.MessageDialogFragment
import com.drareren.startechup.key4lead.repository.managers.SharedPrefManager
import com.drareren.startechup.key4lead.repository.network.response.ParticipantResponse

object ActivityUtils {
    /**
     * Extra key for the screen title; startActivity attaches it to every intent whose title is not
     * null.
     */
    const val KEY_TITLE = "key_title"

    // Common
    fun startLogin(context: Context) = startActivity(context, LoginActivity::class.java)

    fun startLoginClearTop(context: Context) =
        startActivity(context, LoginActivity::class.java) {
            // Assigning flags replaces any already set; NEW_TASK with CLEAR_TASK finishes the
            // existing task so login becomes the only activity on the back stack.
            it.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

    // Dashboard
    fun startDashboard(context: Context) = startActivity(context, MainActivity::class.java)

    fun goToHome(context: Context) = startActivity(context, MainActivity::class.java) {
        // If MainActivity is already in the task, CLEAR_TOP finishes the activities above it
        // instead of stacking another dashboard on top.
        it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }

    // Lead Generation
    fun startNFCScanPage(context: Context) = startActivity(context, NFCActivity::class.java)

    fun startPrintPage(context: Context) =
        startActivity(
            context,
            PrintActivity::class.java,
            context.getString(R.string.printer_settings)
        )

    fun startLeadForm(context: Context, registrationId: String? = null, participant: ParticipantResponse? = null) =
        startActivity(context, LeadActivity::class.java, context.getString(R.string.title_lead_form)) {
            // Each extra is added only when its argument is non-null, so the lead screen sees an
            // absent key rather than a null value.
            if(registrationId != null)
                it.putExtra(KEY_LEAD_ID, registrationId)
            if(participant != null)
                it.putExtra(KEY_PARTICIPANT, participant)
        }

    fun startSurveyForm(leadId: String, form: SurveyFormItem, context: Context) =
        startActivity(context, SurveyActivity::class.java, form.title) {
            // The form goes through the Serializable or Parcelable putExtra overload, and its
            // title also becomes the screen title.
            it.putExtra(KEY_FORM, form)
            it.putExtra(KEY_LEAD_ID, leadId)
        }

    // Lead Generation
    fun startLeads(context: Context) =
        startActivity(
            context,
            LeadsActivity::class.java,
            context.getString(R.string.title_leads)
        )

    fun startLeadsForBarcode(context: Context, barcode: String) =
        startActivity(
            context,
            LeadsActivity::class.java,
            context.getString(R.string.title_leads)
        ) {
            // Marks this launch as the barcode variant of the leads list, with the barcode itself
            // stored under KEY_BARCODE.
            it.putExtra(KEY_LIST_TYPE, "barcode")
            it.putExtra(KEY_BARCODE, barcode)
        }

    // Scan
    fun startScan(context: Context) = startActivity(context, ScanActivity::class.java)

    // Printer Settings
    fun startPrinterSettings(context: Context) =
        startActivity(
            context,
            PrinterSettingsActivity::class.java,
            context.getString(R.string.printer_settings)
        )

    // Settings
    fun startSettings(context: Context) =
        startActivity(context, SettingsActivity::class.java, context.getString(R.string.settings))

    // Start Info
    fun startAppInfo(context: Context) {
        // The stored language is mapped by LocaleUtils.getTag; only the tag "fr-FR" picks the
        // French page, and every other tag falls back to the default page.
        val appLanguage =
            SharedPrefManager.getInstance(context).appLanguage
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    when (LocaleUtils.getTag(appLanguage)) {
                        "fr-FR" -> "http://m.leadvendor.example/lead/1.0/app-fr.html"
                        else -> "http://m.leadvendor.example/lead/1.0/app.html"
                    }
                )
            )
        )
    }

    // Start Privacy Policy
    fun startPrivacyPolicy(context: Context) {
        // Same language choice as startAppInfo, applied to the privacy policy page.
        val appLanguage =
            SharedPrefManager.getInstance(context).appLanguage
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    when (LocaleUtils.getTag(appLanguage)) {
                        "fr-FR" -> "http://m.leadvendor.example/lead/privacy-fr.html"
                        else -> "http://m.leadvendor.example/lead/privacy.html"
                    }
                )
            )
        )
    }

    fun startSwitchEvent(context: Context) =
        startActivity(
            context,
            SwitchEventActivity::class.java,
            context.getString(R.string.switch_event)
        )

    fun showForcedLogout(
        fragmentManager: FragmentManager,
        message: String,
        context: Context,
        onClose: () -> Unit
    ) {
        val messageTag = "message_dialog"
        // Does nothing when a fragment tagged message_dialog is already present, so repeated
        // triggers do not stack dialogs.
        if (fragmentManager.findFragmentByTag(messageTag) == null) {
            val messageDialogFragment = MessageDialogFragment.getInstance().apply {
                title = context.getString(R.string.force_logout_title)
                this.message = message
                // onClose runs when the dialog's close control is tapped; this method itself
                // performs no logout.
                setOnCloseTappedListener(onClose)
            }
            messageDialogFragment.show(fragmentManager)
        }
    }

    /**
     * Because title defaults to an empty string, KEY_TITLE is still put unless a caller passes
     * null explicitly.
     */
    private fun startActivity(
        context: Context,
        targetActivity: Class<*>,
        title: String? = "",
        data: ((Intent) -> Unit)? = null
    ) {
        val intent = Intent(context, targetActivity)
        title?.let {
            intent.putExtra(KEY_TITLE, it)
        }
        // The lambda runs after the title is added, so it can add extras, set flags or overwrite
        // KEY_TITLE before the launch.
        data?.invoke(intent)
        context.startActivity(intent)
    }

    /**
     * Shared by two screens: startLeadForm stores the registration id here, and startSurveyForm
     * stores the lead id.
     */
    const val KEY_LEAD_ID = "key_lead_id"

    const val KEY_FORM = "key_form"

    const val KEY_LIST_TYPE = "key_list_type"
    const val KEY_BARCODE = "key_barcode"
    const val KEY_PARTICIPANT = "key_participant"
}
