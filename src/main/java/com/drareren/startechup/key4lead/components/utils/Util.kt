/*
 * Prints a lead to the saved Bluetooth printer and applies a Vigenère cipher over a
 * printable-ASCII table. printLead reads the printer address saved in SharedPrefManager and shows
 * a toast when it is missing or empty. Otherwise it opens a connection, writes the lead's print
 * body and closes it.
 */
package com.drareren.startechup.key4lead.components.utils

import android.content.Context
import android.widget.Toast
import com.drareren.startechup.key4lead.repository.database.entities.Lead
import com.drareren.startechup.key4lead.repository.managers.SharedPrefManager

object Util {

    fun printLead(context: Context, lead: Lead) {
        var address: String? = getPrinterAddress(context)
        if (address == null) {
            Toast.makeText(context, "Printer not found", Toast.LENGTH_SHORT).show()
            return
        }
        if (address.isEmpty()) {
            Toast.makeText(context, "Invalid printer address", Toast.LENGTH_SHORT).show()
            return
        }
        val printer = BluetoothPrinter()
        printer.address = address
        if (printer.OpenBTConnection()) {
            val printBody = lead.toPrintBody()
            printer.write(printBody)
            printer.CloseBTConnection()
            printer.quit()
        } else {
            Toast.makeText(context, "Can not open Bluetooth connection to ${printer.address}", Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun getPrinterAddress(context: Context): String? {
        val pref = SharedPrefManager.getInstance(context)
        val savedPrinter = pref.getBTPrinter()
        return savedPrinter?.address
    }


    fun VigenereEncrypt(sSource: String, sKey: String, bDecrypt: Boolean): String {
        return VigenereEncrypt(sSource, sKey, bDecrypt, 94)
    }

    @JvmOverloads
    internal fun VigenereEncrypt(sSource: String, sKey: String, bDecrypt: Boolean = true, iTableSize: Int = 94): String {
        // The table holds iTableSize characters starting at code 32; with 94 that runs from space
        // through '}', since the until range stops before 126.
        var sTable = ""
        var sWorkingKey = ""
        var sTarget = ""
        var iSourceIndex = 0
        var iKeyIndex = 0
        //create Encrypt Table
        for (iCounter in 32 until iTableSize + 32)
            sTable += iCounter.toChar()

        //make sure key length >= source length
        sWorkingKey = sKey
        // Grows the key until it is longer than the source, so every source index has a key
        // character.
        while (sSource.length >= sWorkingKey.length) {
            sWorkingKey += sKey
        }

        for (iCounter in 0 until sSource.length) {
            // Characters outside the table, such as newlines or non-ASCII letters, are copied
            // unchanged.
            if (sTable.indexOf(sSource[iCounter]) == -1)
                sTarget += sSource[iCounter]
            else {
                iSourceIndex = sTable.indexOf(sSource[iCounter])
                iKeyIndex = sTable.indexOf(sWorkingKey[iCounter])
                // Example with size 94: encrypting 'B' (index 34) with key 'A' (index 33) gives
                // index 67, which is 'c'. Decrypting 'c' with 'A' gives (67 + 94 - 33) % 94 = 34,
                // back to 'B'; adding iTableSize keeps the sum non-negative.
                if (bDecrypt)
                    sTarget += sTable[(iSourceIndex + iTableSize - iKeyIndex) % iTableSize]
                else
                    sTarget += sTable[(iSourceIndex + iKeyIndex) % iTableSize]
            }
        }
        return sTarget
    }

    fun VigenereEncrypt(sSource: String): String {
        // Trimming only detects blank input; the untrimmed source is what gets decrypted with the
        // fixed key.
        val trimmed = sSource.trim { it <= ' ' }
        if (trimmed.isEmpty()) {
            return ""
        }
        return VigenereEncrypt(sSource, "VIGENERE_KEY", true, 94)
    }
}
