/*
 * Builds and shows the settings screen as a list of language, scan mode, printer and event-switch
 * rows, and reacts to taps on them. createSettingsList produces the rows, and setupView hands them
 * to a SettingsAdapter together with the event database's settings. Taps go through
 * handleItemClick, which opens another screen for the printer and event-switch rows. Language and
 * scan mode open a picker through showSelection instead, and the picked choice is stored before
 * the screen closes.
 */
package com.drareren.startechup.key4lead.activities

import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.SettingsAdapter
import com.drareren.startechup.key4lead.components.ScanModeCode
import com.drareren.startechup.key4lead.components.models.Choice
import com.drareren.startechup.key4lead.components.models.Defaults
import com.drareren.startechup.key4lead.components.models.Setting
import com.drareren.startechup.key4lead.components.models.SettingType
import com.drareren.startechup.key4lead.components.utils.ActivityUtils
import com.drareren.startechup.key4lead.components.utils.LocaleUtils
import com.drareren.startechup.key4lead.fragments.PickerDialogFragment
import com.drareren.startechup.key4lead.repository.database.entities.EventSettings
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults
import kotlinx.android.synthetic.main.activity_settings.*
import java.util.Locale

class SettingsActivity : BasePageActivity() {

    private lateinit var adapter: SettingsAdapter

    override fun setupView() {
        val settings = createSettingsList()

        // Refresh the list upon changes in the event settings
        repoManager.eventDb?.getAll(EventSettings::class.java)
                ?.addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<EventSettings>>{ _, _ ->
            adapter.notifyDataSetChanged()
        })

        // The adapter receives the row list together with the current event settings, which may be
        // null when there is no event database.
        adapter = SettingsAdapter(settings, repoManager.eventDb?.eventSettings)

        recycleViewSettings.adapter = adapter
        recycleViewSettings.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycleViewSettings.addItemDecoration(
                DividerItemDecoration(
                        this, DividerItemDecoration.VERTICAL))

        adapter.setOnItemTapListener { t -> handleItemClick(t) }
        // Enabling a row only has an effect for the printing row, which opens the printer settings
        // just as a tap on it does.
        adapter.setOnItemEnabledListener { setting, _ ->
            if (setting.id == SettingType.PRINTING_OPTION.value) {
                ActivityUtils.startPrinterSettings(this)
            }
        }
    }

    override fun onBackPressed() {
        this.finish()
    }

    override fun onResume() {
        super.onResume()
        // Redraws on every return to this screen, for example after coming back from printer
        // settings, so the rows show current values.
        adapter.notifyDataSetChanged()
    }
    
    override fun setPageLayout(): Int {
        return R.layout.activity_settings
    }

    /**
     * Each default holds a choice id written as a string, or an empty string for rows without
     * choices.
     */
    private fun createSettingsList(): List<Setting> {
        val settings = mutableListOf<Setting>()

        // Language
        settings.add(Setting(
                id = SettingType.LANGUAGE.value,
                label = getString(R.string.language),
                choices = listOf<Choice>(
                        Choice(111, getString(R.string.lang_english), "en-GB"),
                        Choice(112, getString(R.string.lang_french), "fr-FR")
                ),
                defaults = Defaults(false, "111")
        ))

        // Scan Mode
        val eventDb = repoManager.eventDb
        // With no database, event or scan mode this becomes an empty string, which falls to the
        // else branch below and preselects "111" (Classic).
        val scanModeChoice = eventDb?.general?.event?.scanMode ?: ""

        settings.add(Setting(
                id = SettingType.SCAN_MODE.value,
                label = "Scan mode",
                choices = listOf<Choice>(
                        Choice(111, "Classic", ScanModeCode.CLASSIC.value),
                        Choice(112, "Fast scan", ScanModeCode.FAST_SCAN.value)
                ),
                defaults = Defaults(
                        false,
                        if (scanModeChoice == ScanModeCode.FAST_SCAN.value) "112"
                        else "111"
                )
        ))

        // Printing
        settings.add(Setting(
                id = SettingType.PRINTING_OPTION.value,
                label = getString(R.string.printer_settings),
                choices = listOf<Choice>(),
                defaults = Defaults(false, "")
        ))

        // Switch event
        settings.add(Setting(
                id = SettingType.SWITCH_EVENT.value,
                label = getString(R.string.switch_event),
                choices = listOf<Choice>(),
                defaults = Defaults(false, "")
        ))

        return settings.toList()
    }

    private fun handleItemClick(setting: Setting) {
        when (setting.id) {
            SettingType.PRINTING_OPTION.value -> {
                ActivityUtils.startPrinterSettings(this)
            }
            SettingType.SWITCH_EVENT.value -> {
                ActivityUtils.startSwitchEvent(this)
            }
            else -> {
                // Handle Selection
                showSelection(setting)
            }
        }
    }

    private fun showSelection(setting: Setting) {
        // The picker items are the choice labels in list order, so the index it returns points
        // straight back into setting.choices.
        PickerDialogFragment.Builder(this)
                .setTitle(setting.label)
                .setItems(setting.choices.map { e -> e.label })
                .setPickerListener { index ->
                    when (setting.id) {
                        SettingType.SCAN_MODE.value -> {
                            // A choice without meta falls back to the classic scan mode code.
                            handleScanModeSelection(
                                setting.choices[index].meta ?:
                                        ScanModeCode.CLASSIC.value
                            )
                        }
                        SettingType.LANGUAGE.value -> {
                            // A choice without meta falls back to the tag of the device's default
                            // locale; after storing it, the app goes to home and this screen is
                            // closed.
                            repoManager.pref.setAppLanguage(
                                    setting.choices[index].meta ?:
                                    LocaleUtils.getTag(Locale.getDefault()))
                            ActivityUtils.goToHome(this)
                            this.finish()
                        }
                    }
                }
                .create().show()
    }

    private fun handleScanModeSelection(meta: String) {
        repoManager.eventDb?.setScanMode(meta)
        // Closes settings right after the scan mode is saved.
        finish()
    }
}
