/*
 * Reads NFC tags while the activity is in the foreground and shows what it read as pretty-printed
 * JSON in a text view. setupView gets the adapter and builds a pending intent that targets this
 * activity as single-top. onResume uses that intent to route tag intents back to this instance
 * through foreground dispatch, and onPause turns the dispatch off again. Each tag arrives in
 * onNewIntent, which collects the tag id, tech names and any NDEF records into a map, serializes
 * it with Gson and replaces the text view's content.
 */
package com.drareren.startechup.key4lead.activities

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.NfcF
import android.os.Parcelable
import android.util.Log
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.fragments.MessageDialogFragment

import kotlin.text.Charsets

class NFCActivity : BasePageActivity() {

    private var nfcAdapter: NfcAdapter? = null
    private lateinit var pendingIntent: PendingIntent
    private lateinit var intentFiltersArray: Array<IntentFilter>
    private lateinit var techListsArray: Array<Array<String>>

    override fun setupView() {

        nfcAdapter = NfcAdapter.getDefaultAdapter(this)

        // The dialog only informs; setup continues and dispatch is still registered. A device
        // without NFC has no adapter, gets the same dialog and registers no dispatch.
        if (nfcAdapter?.isEnabled != true) {
            val messageDialogFragment = MessageDialogFragment.getInstance()
            messageDialogFragment.message = "NFC is not enabled"
            messageDialogFragment.show(supportFragmentManager)
            Log.d("NfcScan", "NFC is not enabled")
        }
        // SINGLE_TOP makes a tag intent reach onNewIntent on this running instance instead of
        // starting a second copy of the activity.
        val activityIntent = Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        pendingIntent = PendingIntent.getActivity(this, 0, activityIntent, 0)
        Log.d("NfcScan", "Pending intent created")

        var intentFilter = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)

        try {
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
            intentFilter.addDataType("*/*")
        } catch (e: IntentFilter.MalformedMimeTypeException) {
            throw RuntimeException("fail", e)
        }

        intentFiltersArray = arrayOf(intentFilter)
        Log.d("NfcScan", "Intent filter list created  ${intentFiltersArray}")
        techListsArray = arrayOf(arrayOf<String>(NfcF::class.java.name))
        Log.d("NfcScan", "Tech list filter list created ${techListsArray}")

    }

    override fun onResume() {
        super.onResume()

        // Null filters and tech lists ask the adapter to send every tag to this activity as
        // ACTION_TAG_DISCOVERED, so that branch of onNewIntent handles these scans. pendingIntent
        // is lateinit, so setupView has to have run first or this call throws.
        nfcAdapter
            ?.enableForegroundDispatch(this, pendingIntent, null, null)
        Log.d("NfcScan", "enableForegroundDispatch")

    }

    override fun onPause() {
        super.onPause()
        // Foreground dispatch is released here to match onResume, before the activity leaves the
        // foreground.
        nfcAdapter?.disableForegroundDispatch(this)
        Log.d("NfcScan", "disableForegroundDispatch")
    }


    override fun onNewIntent(intent: Intent?) {
        // Stays empty for a null intent, any other action, or an NDEF intent without messages, and
        // the view then shows {}.
        val dataMap: MutableMap<String, Any> = mutableMapOf()
        Log.d("NfcScan", "something happened action: ${intent?.action}")
        Log.d("NfcScan", "onNewIntent: ${intent?.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)}")

        when(intent?.action) {
            NfcAdapter.ACTION_TAG_DISCOVERED -> {
                val rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)

                if (rawMsgs != null) {
                    Log.d("NfcScan", "We are here A")
                    for (i in rawMsgs.indices) {
                        // Each message is stored whole under item0, item1 and so on, in the order
                        // of the extra.
                        dataMap.put("item$i", rawMsgs[i] as NdefMessage)
                    }

                } else {
                    Log.d("NfcScan", "We are here B")
                    val tag = intent.getParcelableExtra<Parcelable>(NfcAdapter.EXTRA_TAG) as Tag
                    // Id bytes are written as signed decimals joined by colons, so bytes 0x04 and
                    // 0xA2 give "4:-94".
                    dataMap.put("id", tag.id.joinToString(":"))
                    dataMap.put("techs", tag.techList.toList())
                }
            }

            NfcAdapter.ACTION_NDEF_DISCOVERED -> {
                intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
                        ?.map { it as NdefMessage }
                    ?.let{ it ->

                        val messagesMap = mutableMapOf<String, Any>()

                        it.forEach { message ->
                                message.records.forEachIndexed { num, record ->

                                val text = record.payload.toString(Charsets.UTF_8)
                                // toUri and toMimeType return null for records that are not URI or
                                // MIME records, and the map below stores empty strings in their
                                // place.
                                val uri = record.toUri()?.toString()
                                val mime = record.toMimeType()
                                val type = record.type.toString(Charsets.UTF_8)
                                val id = record.id.toString(Charsets.UTF_8)
                                val tnf = record.tnf

                                Log.d("NfcScan", "NFC message $text uri: $uri Mime Type: $mime Type: $type id: $id tnf: ${tnf.toInt()}")

                                    val recordMap = mutableMapOf<String, Any>()
                                    recordMap.put("payload",  record.payload.toString(Charsets.UTF_8))
                                    recordMap.put("uri", record.toUri()?.toString() ?: "")
                                    recordMap.put("mimeType", record.toMimeType() ?: "")
                                    recordMap.put("type", record.type.toString(Charsets.UTF_8))
                                    recordMap.put("id", record.id.toString(Charsets.UTF_8))
                                    recordMap.put("tnf", record.tnf)

                                    // Keys use only the record's index within its own message, so
                                    // with several messages a later message's record replaces an
                                    // earlier one at the same index.
                                    messagesMap.put("Record $num", recordMap)


                            }
                        }
                        dataMap.put("records", messagesMap)

                        val tag = intent.getParcelableExtra<Parcelable>(NfcAdapter.EXTRA_TAG) as Tag

                        dataMap.put("id", tag.id.joinToString(":"))
                        dataMap.put("techs", tag.techList.toList())
                    }

            }

        }

        // Pretty printing puts each map entry on its own indented line.
        var ret = GsonBuilder().setPrettyPrinting().create().toJson(dataMap)
        Log.d("NfcScan", "Tag id: $ret")

        val textViewTest = findViewById<TextView>(R.id.textViewTest)
        textViewTest.text = ret
    }

    /**
     * Layout resource for this page; it must contain the textViewTest view that onNewIntent writes
     * into.
     */
    override fun setPageLayout(): Int {
        return R.layout.activity_scan_nfc
    }
}
