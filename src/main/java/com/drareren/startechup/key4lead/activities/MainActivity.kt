/*
 * Runs the dashboard screen of a lead-capture app: it reads exhibitor, event, creation-mode and
 * lead data from the local event store and fills the toolbar, event header, lead counters and
 * rating counters. A change listener on the stored leads keeps the counters current, so no manual
 * refresh is needed. Leads come in through manual entry, camera scanning (behind a runtime camera
 * permission) or NFC badges, which either open the lead form or are submitted directly, depending
 * on the stored scan mode. Upload broadcasts drive the spinning sync icon, and logout warns first
 * when any lead or survey is still not uploaded.
 */
package com.drareren.startechup.key4lead.activities

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.view.Menu
import android.view.MenuItem
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.google.gson.GsonBuilder
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.FieldType
import com.drareren.startechup.key4lead.components.LeadRating
import com.drareren.startechup.key4lead.components.ScanModeCode
import com.drareren.startechup.key4lead.components.Subscribe
import com.drareren.startechup.key4lead.components.extensions.beVisible
import com.drareren.startechup.key4lead.components.extensions.hide
import com.drareren.startechup.key4lead.components.extensions.show
import com.drareren.startechup.key4lead.components.utils.ActivityUtils
import com.drareren.startechup.key4lead.components.utils.BadgeReader
import com.drareren.startechup.key4lead.components.utils.SystemUtils
import com.drareren.startechup.key4lead.fragments.LogoutDialogFragment
import com.drareren.startechup.key4lead.fragments.LogoutProgressDialogFragment
import com.drareren.startechup.key4lead.fragments.MessageDialogFragment
import com.drareren.startechup.key4lead.repository.database.entities.EventSettings
import com.drareren.startechup.key4lead.repository.database.entities.Exhibitor
import com.drareren.startechup.key4lead.repository.database.entities.Event
import com.drareren.startechup.key4lead.repository.database.entities.General
import com.drareren.startechup.key4lead.repository.database.entities.Lead
import com.drareren.startechup.key4lead.repository.network.ApiInterface

import io.realm.OrderedCollectionChangeSet
import io.realm.RealmResults

import kotlinx.android.synthetic.main.activity_main.*

import java.util.Date

class MainActivity : BaseActivity() {

    /**
     * Read once in onCreate; the creation modes, exhibitor and event header, and the lead-form
     * checks before opening the form or scanner all use this snapshot.
     */
    private var generalData: General? = null
    /**
     * Live query of all stored leads; the counters, the rating totals and the logout check all
     * count over it.
     */
    private var leadsCreated: RealmResults<Lead>? = null
    private var syncAnimation: Animation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Setup general settings
        setSupportActionBar(appToolbar)
        // Inserts a default settings row only when none exists, so processNFCBadge has scan-mode
        // settings to read; an existing row is left untouched.
        if (repoManager.eventDb?.eventSettings == null) {
            repoManager.eventDb?.insertOrUpdate(EventSettings())
        }

        generalData = repoManager.eventDb?.general
        leadsCreated = repoManager.eventDb?.leads

        // Each change to the stored leads replaces the field with the new results and recounts
        // both the totals and the ratings; onDestroy removes this listener.
        leadsCreated?.addChangeListener { result: RealmResults<Lead>, _: OrderedCollectionChangeSet ->
            leadsCreated = result
            setLeadSection()
            setRatingSection()
        }

        // setupViews must run before setupCreationModes, because the drawer menu is wired there
        // and setupCreationModes then removes items from it.
        setupViews()

        setupCreationModes()
        setupExhibitor(generalData?.exhibitor)
        setupEvent(
            generalData?.event,
            generalData?.dashBoard?.displayEventName == true,
            generalData?.dashBoard?.displayEventBanner == true
        )

        // Get other data
        if (repoManager.eventDb?.getSurveyForms()?.isEmpty() == true) {
            // Survey forms are fetched only when none are stored locally; a response whose error
            // message contains the forced-logout marker ends the session and stores nothing,
            // otherwise each returned form is inserted or updated.
            repoManager.getSurveyForms { response ->
                if (response?.error?.errorMessage.orEmpty().contains(ApiInterface.FORCED_LOGOUT)){
                    onForceLogout(response?.error?.errorMessage.orEmpty())
                    return@getSurveyForms
                }
                response?.surveyForms?.forEach { form ->
                    repoManager.eventDb?.insertOrUpdate(form)
                }
            }
        }

        // Setup listeners
        createBroadcastReceiver()

        // Enable NFC reading
        enableNFCReading()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener added in onCreate would otherwise keep this screen and its views alive.
        leadsCreated?.removeAllChangeListeners()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The menu button toggles the navigation drawer anchored at the END edge; any other item
        // goes to the default handling.
        return if (item?.itemId == R.id.action_menu) {
            if (drawerMain.isDrawerOpen(GravityCompat.END)) { // RTL compatibility
                drawerMain.closeDrawer(GravityCompat.END) // RTL compatibility
            } else {
                drawerMain.openDrawer(GravityCompat.END) // RTL compatibility
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
        super.onPermissionResult(requestCode, isGranted)
        when (requestCode) {
            // 1298 is the request code used by goToScanPage; on a grant it calls
            // goToScanPage(true), which still checks for a lead form before opening the scanner.
            1298 -> if (isGranted) {
                goToScanPage(true)
            } else {
                val messageDialog = MessageDialogFragment.getInstance()
                messageDialog.title = getString(R.string.permission_denied_title)
                messageDialog.message = getString(R.string.scanner_permission_denied_message)
                messageDialog.show(supportFragmentManager)
            }
        }
    }

    override fun onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (drawerMain.isDrawerOpen(GravityCompat.END)) { // RTL compatibility
            drawerMain.closeDrawer(GravityCompat.END) // RTL compatibility
        } else {
            super.onBackPressed()
        }
    }

    override fun onUploadStarted() {
        super.onUploadStarted()
        startStopSyncAnimation(true)
    }

    override fun onUploadDone() {
        super.onUploadDone()
        startStopSyncAnimation(false)
    }

    override fun onNFCTagDetected(info: Map<String, Any>) {
        GsonBuilder().setPrettyPrinting().create().toJson(info)
    }

    override fun onNFCTagDetected(intent: Intent?) {
        intent?.also(::processNFCBadge)
    }

    /**
     * This method process the data in the badge.
     */
    private fun processNFCBadge(data: Intent) {
        // A badge that cannot be read, or cannot be turned into a participant, leaves badge null;
        // nothing is then started or submitted.
        val badge = BadgeReader.readNFC(data)?.toParticipantResponse()
        val eventSettings = repoManager.eventDb?.eventSettings

        if (eventSettings != null) {
            // Classic mode opens the lead form prefilled with the participant; any other mode
            // shows "OK" and, when a badge and a local lead form both exist, builds a lead and
            // submits it right away with an empty callback.
            if (eventSettings.scanMode == ScanModeCode.CLASSIC.value) {
                badge?.also {
                    ActivityUtils.startLeadForm(this, participant = it)
                }
            } else {
                Snackbar.make(relativeLeads, "OK", Snackbar.LENGTH_SHORT).show()
                if (badge != null) {
                    repoManager.eventDb?.leadForm?.let { form -> badge.toLead(form) }?.apply {
                        // Created and updated dates are set to the same instant, because the lead
                        // is new.
                        createdDate = Date()
                        updatedDate = createdDate

                        repoManager.api.submitLead(this) {}
                    }
                }
            }
        }
    }

    private fun createBroadcastReceiver() {
        // Lists the two upload actions this screen subscribes to; the receiver below sends each
        // one to the matching upload hook.
        subscriptions = arrayOf(
            Subscribe.UPLOAD_STARTED.key,
            Subscribe.UPLOAD_DONE.key
        )

        // The receiver object is built only once, so a repeated call does not replace one that
        // already exists.
        if (broadcastReceiver == null) {
            broadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    when (intent?.action) {
                        Subscribe.UPLOAD_DONE.key -> {
                            onUploadDone()
                        }
                        Subscribe.UPLOAD_STARTED.key -> {
                            onUploadStarted()
                        }
                    }
                }
            }
        }
    }

    private fun setupExhibitor(exhibitor: Exhibitor?) {
        if (exhibitor != null) {
            appToolbar.findViewById<TextView>(R.id.textViewName).text = exhibitor.companyName
            appToolbar.findViewById<TextView>(R.id.textViewInfo).text = "${exhibitor.address} | ${exhibitor.email}"
            // The modification date is used as the Glide cache signature, so a changed logo at the
            // same URL is loaded again instead of being served from cache.
            if (!exhibitor.logoUrl.isNullOrEmpty()) {
                Glide.with(this)
                    .load(exhibitor.logoUrl)
                    .signature(ObjectKey(exhibitor.dateModified))
                    .placeholder(R.drawable.event_logo_default)
                    .into(appToolbar.findViewById<ImageView>(R.id.imageViewLogo))
            } else {
                appToolbar.findViewById<ImageView>(R.id.imageViewLogo).setImageResource(R.drawable.event_logo_default)
            }
        } else {
            // Without an exhibitor, all three toolbar fields are hidden instead of being left with
            // layout defaults.
            appToolbar.findViewById<TextView>(R.id.textViewName).hide()
            appToolbar.findViewById<TextView>(R.id.textViewInfo).hide()
            appToolbar.findViewById<ImageView>(R.id.imageViewLogo).hide()
        }
    }

    private fun setupDrawer() {
        val toggle = ActionBarDrawerToggle(
            this,
            drawerMain,
            R.string.drawer_open,
            R.string.drawer_close
        )
        drawerMain.addDrawerListener(toggle)

        // Every selected drawer item closes the drawer and is reported as handled, including ids
        // with no branch.
        navigationViewMain.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.action_add_lead -> openLeadForm()
                R.id.action_app_info -> ActivityUtils.startAppInfo(this)
                R.id.action_leads_created -> ActivityUtils.startLeads(this)
                R.id.action_logout -> attemptToLogout()
                R.id.action_privacy_policy -> ActivityUtils.startPrivacyPolicy(this)
                // Passes the current camera permission state; when it is missing, goToScanPage
                // requests it, and the result comes back through onPermissionResult.
                R.id.action_scan_lead -> goToScanPage(SystemUtils.isCameraUsagePermitted(this))
                R.id.action_settings -> ActivityUtils.startSettings(this)
                R.id.action_switch_event -> ActivityUtils.startSwitchEvent(this)
                R.id.action_sync -> attemptToSync()
            }
            drawerMain.closeDrawer(GravityCompat.END)
            true
        }

        // Setup version
        textViewVersion.text = String.format(
            getString(R.string.version),
            "1.2.11",
            22.toString().trim()
        )
    }

    private fun setupEvent(event: Event?, showName: Boolean, showBanner: Boolean) {
        // A null event changes nothing, so the header keeps its layout state; otherwise one of
        // three cases applies: name and banner, name only, or banner only.
        if (event != null) {
            if (showName && showBanner) {
                textViewEventAddress.beVisible(event.place.isNullOrEmpty().not())
                textViewEventDate.beVisible(event.start.isNotEmpty())
                // The text block is hidden only when both place and start are empty; for example,
                // an empty place with a start date keeps it visible.
                if (event.place.isNullOrEmpty() && event.start.isEmpty()) {
                    linearEventText.hide()
                } else {
                    linearEventText.show()
                }

                textViewEventAddress.text = event.name
                // Empty parts are dropped before joining, so a missing place gives "start\nend"
                // and not a blank first line.
                textViewEventDate.text = listOf(event.place.orEmpty(), event.start, event.end)
                    .filter { it.isNotEmpty() }
                    .joinToString("\n")

                if (!event.bannerUrl.isNullOrEmpty()) {
                    imageViewEventBanner.show()
                    Glide.with(this)
                        .load(event.bannerUrl)
                        .signature(ObjectKey(event.dateModified))
                        .into(imageViewEventBanner)
                } else {
                    imageViewEventBanner.hide()
                }
            } else if (showName) {
                textViewEventAddress.beVisible(event.place.isNullOrEmpty().not())
                textViewEventDate.beVisible(event.start.isNotEmpty())
                textViewEventAddress.text = event.place.orEmpty()
                textViewEventDate.text = event.start
                imageViewEventBanner.hide()
            } else {
                // With neither name nor banner enabled this branch still runs; the banner then
                // stays hidden because showBanner is false, and the text block is hidden in every
                // case here.
                if (!event.bannerUrl.isNullOrEmpty() && showBanner) {
                    imageViewEventBanner.show()
                    Glide.with(this)
                        .load(event.bannerUrl)
                        .signature(ObjectKey(event.dateModified))
                        .into(imageViewEventBanner)
                } else {
                    imageViewEventBanner.hide()
                }

                linearEventText.hide()
            }
        }
    }

    private fun setupCreationModes() {
        val creationMode = generalData?.creationMode
        // Each creation mode controls both its dashboard button and its drawer item; with no
        // creation mode at all, both buttons are hidden and both items are removed.
        if (creationMode != null) {
            val hasManual = creationMode.hasManual()
            val hasScanCode = creationMode.hasScanCode()

            relativeAdd.beVisible(hasManual)
            relativeScan.beVisible(hasScanCode)

            if (!hasManual) {
                navigationViewMain.menu.removeItem(R.id.action_add_lead)
            }

            if (!hasScanCode) {
                navigationViewMain.menu.removeItem(R.id.action_scan_lead)
            }
        } else {
            relativeAdd.beVisible(false)
            relativeScan.beVisible(false)

            navigationViewMain.menu.removeItem(R.id.action_add_lead)
            navigationViewMain.menu.removeItem(R.id.action_scan_lead)

        }
    }

    private fun setupViews() {
        setupDrawer()
        setLeadSection()
        // The rating panel is shown only when the stored lead form has a visible field of the
        // lead-rating type; when there is no form, the elvis branch hides it.
        repoManager.eventDb?.leadForm?.also { form ->
            if (form.fields?.firstOrNull { it.type == FieldType.LEAD_RATING.value && it.visible } != null) {
                linearRating.show()
                setRatingSection()
            } else {
                linearRating.hide()
            }
        } ?: linearRating.hide()

        imageViewSync.setOnClickListener { attemptToSync() }
        imageViewScan.setOnClickListener { goToScanPage(SystemUtils.isCameraUsagePermitted(this)) }
        imageViewAdd.setOnClickListener { openLeadForm() }
        imageViewLeads.setOnClickListener { ActivityUtils.startLeads(this) }
        linearLayoutLead.setOnClickListener { ActivityUtils.startLeads(this) }
    }

    private fun openLeadForm() {
        // This checks the lead form on the general snapshot, not the one in the event store that
        // processNFCBadge uses.
        if (generalData?.leadForm == null) {
            val messageDialog = MessageDialogFragment.getInstance()
            messageDialog.title = getString(R.string.title_lead_form)
            messageDialog.message = getString(R.string.message_no_lead_form)
            messageDialog.show(supportFragmentManager)
            return
        }

        ActivityUtils.startLeadForm(this)
    }

    private fun setLeadSection() {
        // Uploaded and pending come from two different flags; for example, 5 leads with 3 uploaded
        // and 1 not synced show 5 created, 3 uploaded and a badge of 1. A pending count of 0 hides
        // the badge.
        val uploaded = leadsCreated?.count { it.isUploaded } ?: 0
        val pending = leadsCreated?.count { it.isSynced.not() } ?: 0
        val total = leadsCreated?.size ?: 0

        textViewLeadsCreated.text = total.toString()
        textViewLeadsUploaded.text = uploaded.toString()

        if (pending == 0) {
            textViewSyncBadge.hide()
        } else {
            textViewSyncBadge.text = pending.toString()
            textViewSyncBadge.show()
        }
    }

    private fun setRatingSection() {
        // Ratings are matched without case, so "hot" and "HOT" both count; leads with no info or
        // rating count toward none of the three totals.
        val hot = leadsCreated?.count { it.info?.leadRating?.equals(LeadRating.HOT.value, ignoreCase = true) == true } ?: 0
        val warm = leadsCreated?.count { it.info?.leadRating?.equals(LeadRating.WARM.value, ignoreCase = true) == true } ?: 0
        val cold = leadsCreated?.count { it.info?.leadRating?.equals(LeadRating.COLD.value, ignoreCase = true) == true } ?: 0

        // The format pads to two digits: 7 shows as "07", and 123 stays "123".
        textViewRatingHot.text = String.format("%1$02d", hot)
        textViewRatingWarm.text = String.format("%1$02d", warm)
        textViewRatingCold.text = String.format("%1$02d", cold)
    }

    private fun attemptToSync() {
        startUploading()
    }

    private fun startStopSyncAnimation(sync: Boolean) {
        // The animation is loaded and set up once (one-second linear turns repeated forever) and
        // reused by every later start.
        if (syncAnimation == null) {
            syncAnimation = AnimationUtils.loadAnimation(this, R.anim.sync_icon_animation)
                .apply {
                    duration = 1000L
                    repeatCount = Animation.INFINITE
                    setInterpolator(this@MainActivity, android.R.interpolator.linear)
                }
        }

        if (sync) {
            // The view tag marks the icon as spinning, so a second upload-start broadcast does not
            // restart the animation.
            if (imageViewSync.tag == true) {
                return
            } else {
                imageViewSync.startAnimation(syncAnimation)
                imageViewSync.tag = true
            }
        } else {
            // The stop is posted one second later and clears the spinning mark at the same time,
            // so a later start can run the animation again.
            Handler().postDelayed({
                imageViewSync.clearAnimation()
                imageViewSync.tag = false
            }, 1000L)
        }
    }

    private fun goToScanPage(isCameraGranted: Boolean) {
        // Both the drawer and the dashboard button arrive here, so a scan is refused with a
        // message when there is no lead form, before camera permission is considered.
        if (generalData?.leadForm == null) {
            val messageDialog = MessageDialogFragment.getInstance()
            messageDialog.title = getString(R.string.title_lead_form)
            messageDialog.message = getString(R.string.message_no_lead_form)
            messageDialog.show(supportFragmentManager)
            return
        }

        if (isCameraGranted) {
            ActivityUtils.startScan(this)
        } else {
            requestPermission(1298, Manifest.permission.CAMERA)
        }
    }

    private fun attemptToLogout() {
        // A lead counts as not uploaded when the lead itself is not uploaded or any of its surveys
        // is not uploaded; for example, an uploaded lead with one pending survey still counts and
        // triggers the warning.
        val unuploadedLeads = leadsCreated?.count {
            val unuploadedSurveys = it.surveys.count { it.isUploaded.not() }
            !(it.isUploaded && unuploadedSurveys == 0)
        } ?: 0
        if (unuploadedLeads > 0) {
            logoutWarning()
        } else {
            logoutRequest()
        }
    }

    private fun logoutWarning() {
        val messageDialog = LogoutDialogFragment.getInstance()
        messageDialog.title = getString(R.string.logout)
        messageDialog.message = getString(R.string.logout_warning_message)
        // Logout goes ahead only when the dialog reports true; any other answer leaves the user
        // logged in.
        messageDialog.setActionListener { if (it) logoutRequest() }
        messageDialog.show(supportFragmentManager)
    }

    private fun logoutRequest() {
        val logoutDialog = LogoutProgressDialogFragment.getInstance()
        // After the logout dialog reports completion, the login screen is started and this screen
        // is finished, so back does not return to the dashboard.
        logoutDialog.setLogoutListener {
            ActivityUtils.startLogin(this)
            finish()
        }
        logoutDialog.show(supportFragmentManager)
    }

}
