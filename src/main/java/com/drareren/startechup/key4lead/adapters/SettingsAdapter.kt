/*
 * Lists settings rows with a title and, for known setting ids, a summary answer taken from shared
 * preferences or the event's settings. Binding matches the setting id against SettingType values
 * to pick the answer, then shows the answer text only when it is not empty. Tapping a row hands
 * its Setting to the tap listener. The printing row also shows a switch that only displays state.
 */
package com.drareren.startechup.key4lead.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.ScanModeCode
import com.drareren.startechup.key4lead.components.extensions.beVisible
import com.drareren.startechup.key4lead.components.extensions.hide
import com.drareren.startechup.key4lead.components.extensions.show
import com.drareren.startechup.key4lead.components.models.Setting
import com.drareren.startechup.key4lead.components.models.SettingType
import com.drareren.startechup.key4lead.components.utils.LocaleUtils
import com.drareren.startechup.key4lead.repository.database.entities.EventSettings
import com.drareren.startechup.key4lead.repository.managers.SharedPrefManager
import kotlinx.android.synthetic.main.row_settings.view.*
import java.util.Locale

class SettingsAdapter(private val settings: List<Setting>, private val eventSettings: EventSettings?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemTap: ((Setting) -> Unit)? = null
    private var onEnabled: ((Setting, Boolean) -> Unit)? = null

    fun setOnItemTapListener(listener: (Setting) -> Unit) {
        onItemTap = listener
    }

    fun setOnItemEnabledListener(listener: (Setting, Boolean) -> Unit) {
        onEnabled = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_settings, parent, false)
        ) {

        }
    }

    override fun getItemCount(): Int {
        return settings.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val setting = settings[position]

        holder.itemView.textViewTitle.text = setting.label
        // Rows are recycled, so the switch is hidden on every bind and only the printing branch
        // shows it again.
        holder.itemView.rowSwitch.hide()

        val answer = when (setting.id) {
            SettingType.LANGUAGE.value -> {
                // The saved app language is used when one exists, otherwise the device's default
                // locale.
                val lan = SharedPrefManager.getInstance()?.appLanguage
                if (lan != null) {
                    LocaleUtils.getLanguageName(lan)
                } else {
                    LocaleUtils.getLanguageName(Locale.getDefault())
                }
            }
            SettingType.SCAN_MODE.value -> {
                val scanMode = holder.itemView.context.getString(R.string.scan_mode_classic)
                val fastScan = holder.itemView.context.getString(R.string.scan_mode_fast_scan)
                // A null eventSettings, or a scan mode matching neither code, falls back to the
                // default: the choice whose id, as text, equals defaults.answer ignoring case,
                // with its meta compared against the same codes. For example, an answer of "2"
                // picks the choice with id 2.
                when(eventSettings?.scanMode) {
                    ScanModeCode.CLASSIC.value -> scanMode
                    ScanModeCode.FAST_SCAN.value -> fastScan
                    else -> {
                        // Fall back to the setting's default choice
                        when (setting.choices.firstOrNull { it.id.toString().equals(setting.defaults.answer, true) }?.meta) {
                            ScanModeCode.CLASSIC.value -> scanMode
                            ScanModeCode.FAST_SCAN.value -> fastScan
                            else -> "" }
                        }
                    }
            }

            SettingType.PRINTING_OPTION.value -> {
                holder.itemView.rowSwitch.show()
                // The switch only mirrors the printer flag, which is taken as false when
                // eventSettings is null, and it cannot be toggled directly.
                holder.itemView.rowSwitch.isClickable = false
                val isPrinterEnabled = eventSettings?.isPrinterEnabled ?: false
                holder.itemView.rowSwitch.isChecked = isPrinterEnabled
                // The answer is the stored printer's name, or the setting's default answer when no
                // printer is stored.
                SharedPrefManager.getInstance()?.getBTPrinter()?.name ?: setting.defaults.answer
            }

            SettingType.SWITCH_EVENT.value -> {
                // The answer is the current session event's name, or nothing when none is stored.
                SharedPrefManager.getInstance()?.getSessionEvent()?.name ?: ""
            }

            else -> ""

        }

        holder.itemView.textViewAnswer.text = answer ?: ""

        // The answer is hidden when it is null or empty, as for an unknown setting id, so the row
        // shows only its title.
        holder.itemView.textViewAnswer.beVisible(answer.isNullOrEmpty().not())

        holder.itemView.setOnClickListener {
            onItemTap?.invoke(setting)
        }
    }
}
