/*
 * Turns a scanned QR string or an NFC tag intent into a Badge. readQR picks a branch by the code's
 * prefix and reshapes the payload into an id;lastName;firstName;company;email string that one
 * shared block splits into fields. readNFC accepts only tech-discovered intents for Mifare-type
 * tags and has traiteMifare fill one StringBuffer per field. traiteMifare opens one connection and
 * reads each field at a fixed card offset through getMifareData, stopping at the first failed
 * read. When the stored format field reads TE1.1, readNFC passes every field through
 * Util.VigenereEncrypt before building the Badge.
 */
package com.drareren.startechup.key4lead.components.utils

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.MifareClassic
import android.nfc.tech.NfcA
import android.os.Parcelable
import android.util.Log
import com.drareren.startechup.key4lead.components.models.Badge
import java.io.IOException
import java.nio.charset.Charset

object BadgeReader {
    /**
     * Prefixes that pick the QR decoding branch; TE1.1 is also the format value that marks an NFC
     * badge as encoded.
     */
    private const val TE1_0 = "TE1.0"
    private const val TE1_1 = "TE1.1"
    private const val TE1_2 = "TE1.2"
    private const val TE1_3 = "TE1.3"
    private const val TE1_4 = "TE1.4"
    private const val EU11 = "EU11"
    const val TAG = "BadgeReader"

    /**
     * Every recognised branch leaves toDecrypt in id;lastName;firstName;company;email order for
     * the final split by ';'. The key argument is used only by the TE1.3 and TE1.4 branches, and
     * an empty key falls back to a built-in one.
     */
    fun readQR(code: String, key: String): Badge {
        var toDecrypt = ""
        var isPro = false
        if (code.startsWith(TE1_0)) {
            toDecrypt = code.removePrefix(TE1_0)
            isPro = true
        } else if (code.startsWith(TE1_1)) {
            toDecrypt = code.removePrefix(TE1_1)
            toDecrypt = Util.VigenereEncrypt(toDecrypt)
            isPro = true
        } else if (code.startsWith(TE1_2)) {
            val tmp = code.removePrefix(TE1_2)
            val key = tmp.substringBefore(";", "")
            toDecrypt = tmp.substringAfter(";", "")
            toDecrypt = Util.VigenereEncrypt(toDecrypt)
            isPro = true
        } else if (code.startsWith(TE1_3)) {
            toDecrypt = code.removePrefix(TE1_3)
            toDecrypt = Util.VigenereEncrypt(toDecrypt, if (key.isNotEmpty()) key else "<TE13_DEFAULT_KEY>")
            // Decoded TE1.3 fields are '|'-separated; index 3 is dropped and indexes 1 and 2 swap,
            // so 'a|b|c|d|e|f' becomes 'a;c;b;e;f'. With only two fields, 'a|b' gives 'a;b', so b
            // lands in lastName.
            val tmp: List<String> = toDecrypt.split("|")
            //Id
            if (tmp.isNotEmpty()) {
                toDecrypt = tmp.first()
            }
            //Nom
            if (tmp.size > 2) {
                toDecrypt += ";" + tmp[2]
            }
            //Prenom
            if (tmp.size > 1) {
                toDecrypt += ";" + tmp[1]
            }
            if (tmp.size > 4) {
                toDecrypt += ";" + tmp[4]
            }
            // email
            if (tmp.size > 5) {
                toDecrypt += ";" + tmp[5]
            }
            isPro = true
        }
        else if (code.startsWith(TE1_4)){
            var tmp = code.removePrefix(TE1_2)
            var badgeKey = tmp.substringBefore(";", "")
            toDecrypt = tmp.substringAfter(";", "")
            var keyToDecrypt = if (key.isNotEmpty()) key else "<TE14_DEFAULT_KEY>"
            toDecrypt = Util.VigenereEncrypt(toDecrypt, keyToDecrypt)
            // The decoded TE1.4 payload is taken to be in final field order already, so only its
            // separator changes.
            toDecrypt = toDecrypt.replace("|", ";")
            isPro = true
        }
        else if (code.startsWith(EU11)) {
            toDecrypt = code.removePrefix(EU11)
            // EU11 keeps fields 0, 2 and 3: 'X;Y;Z;W' becomes 'X;Z;W', giving lastName Z and
            // firstName W, with company and email left empty.
            val tmp: List<String> = toDecrypt.split(";")
            //Id
            if (tmp.isNotEmpty()) {
                toDecrypt = tmp.first()
            }
            //Nom
            if (tmp.size > 2) {
                toDecrypt += ";" + tmp[2]
            }
            //Prenom
            if (tmp.size > 3) {
                toDecrypt += ";" + tmp[3]
            }
            isPro = true
        }

        return if (isPro) {
            // split always returns at least one element, so id is the text before the first ';'
            // (possibly empty), and each missing later field becomes an empty string.
            val data = toDecrypt.split(";")
            val id = if (data.getOrNull(0) != null) data.getOrNull(0).orEmpty() else ""
            val badge = Badge(id)
            badge.apply {
                lastName = data.getOrNull(1) ?: ""
                firstName = data.getOrNull(2) ?: ""
                company = data.getOrNull(3) ?: ""
                email = data.getOrNull(4) ?: ""
            }
            badge
        } else {
            // A code with no known prefix is kept whole as the id, and no other field is set here.
            Badge(code)
        }
    }

    /**
     * Returns null for any other intent action, for a tag whose first technology is neither
     * MifareClassic nor NfcA, or when any Mifare field read fails.
     */
    fun readNFC(intent: Intent): Badge? {
        if (intent.action != NfcAdapter.ACTION_TECH_DISCOVERED) {
            return null
        }
        val tag = intent.getParcelableExtra<Parcelable>(NfcAdapter.EXTRA_TAG) as Tag
        // get the struct [] TechList of the tag
        val theTechList = tag.techList.copyOf(tag.techList.size)
        val userId = StringBuffer()
        val civility = StringBuffer()
        val lastName = StringBuffer()
        val firstName = StringBuffer()
        val codeCategory = StringBuffer()
        val reserved = StringBuffer()
        val email = StringBuffer()
        val company = StringBuffer()
        val tel = StringBuffer()
        val fax = StringBuffer()
        val mobile = StringBuffer()
        val address1 = StringBuffer()
        val address2 = StringBuffer()
        val postalCode = StringBuffer()
        val city = StringBuffer()
        val state = StringBuffer()
        val country = StringBuffer()
        val key = StringBuffer()
        val teFormat = StringBuffer()
        // Only the first entry of the tag's technology list is checked.
        if (theTechList[0] == MifareClassic::class.java.name || theTechList[0] == NfcA::class.java.name) {
            val res = traiteMifare(tag, userId, civility, lastName, firstName, codeCategory, reserved, email, company, tel, fax, mobile, address1, address2, postalCode, city, state, country, key, teFormat)
            if (!res) {
                return null
            }
        } else {
            return null
        }

        // Only a format field equal to TE1.1, ignoring case, selects the decoded branch; an empty
        // or other value keeps the raw text.
        val isCrypted = teFormat.toString().equals("TE1.1", ignoreCase = true)

        // decode badge
        val id: String?
        return if (isCrypted) {
            id = Util.VigenereEncrypt(userId.toString())
            val badge = Badge(id)

            badge.apply {
                // Decoded values are trimmed, while the raw branch below keeps any padding exactly
                // as read.
                this.civility = Util.VigenereEncrypt(civility.toString()).trim()
                this.lastName = Util.VigenereEncrypt(lastName.toString()).trim()
                this.firstName = Util.VigenereEncrypt(firstName.toString()).trim()
                this.codeCategory = Util.VigenereEncrypt(codeCategory.toString()).trim()
                this.email = Util.VigenereEncrypt(email.toString()).trim()
                this.company = Util.VigenereEncrypt(company.toString()).trim()
                this.tel = Util.VigenereEncrypt(tel.toString()).trim()
                this.fax = Util.VigenereEncrypt(fax.toString()).trim()
                this.mobile = Util.VigenereEncrypt(mobile.toString()).trim()
                this.address1 = Util.VigenereEncrypt(address1.toString()).trim()
                this.address2 = Util.VigenereEncrypt(address2.toString()).trim()
                this.postalCode = Util.VigenereEncrypt(postalCode.toString()).trim()
                this.city = Util.VigenereEncrypt(city.toString()).trim()
                this.state = Util.VigenereEncrypt(state.toString()).trim()
                this.country = Util.VigenereEncrypt(country.toString()).trim()
            }
            badge

        } else {
            id = userId.toString()
            val badge = Badge(id)
            badge.apply {
                this.civility = civility.toString()
                this.lastName = lastName.toString()
                this.firstName = firstName.toString()
                this.codeCategory = codeCategory.toString()
                this.email = email.toString()
                this.company = company.toString()
                this.tel = tel.toString()
                this.fax = fax.toString()
                this.mobile = mobile.toString()
                this.address1 = address1.toString()
                this.address2 = address2.toString()
                this.postalCode = postalCode.toString()
                this.city = city.toString()
                this.state = state.toString()
                this.country = country.toString()
            }
            badge
        }
    }

    /********************************************  Specific Mifare functions ************************************************/
    private fun traiteMifare(theTag: Tag, userId: StringBuffer, civility: StringBuffer, lastName: StringBuffer, firstName: StringBuffer, codeCategory: StringBuffer, reserved: StringBuffer, email: StringBuffer, company: StringBuffer, tel: StringBuffer, fax: StringBuffer, mobile: StringBuffer, address1: StringBuffer, address2: StringBuffer, postalCode: StringBuffer, city: StringBuffer, state: StringBuffer, country: StringBuffer, key: StringBuffer, teFormat: StringBuffer): Boolean {
        // Null for a tag that is not Mifare Classic, or a device that cannot read one.
        val mfc = MifareClassic.get(theTag) ?: return false

        // Fields are read one after another over a single connection. Each read runs only if every
        // earlier one succeeded, so the first failure leaves the later buffers empty and the
        // method returns false.
        try {
            // Enable I/O operations to the tag from this TagTechnology object.
            mfc.connect()
            // Each call gets a byte length and a byte offset on the card; for example, lastName is
            // 48 bytes from offset 64, which is blocks 4 to 6.
            var res = getMifareData(16, 256, mfc, userId)
            if (res) res = getMifareData(16, 272, mfc, civility)
            if (res) res = getMifareData(48, 64, mfc, lastName)
            if (res) res = getMifareData(48, 128, mfc, firstName)
            if (res) res = getMifareData(16, 480, mfc, codeCategory)
            if (res) res = getMifareData(16, 640, mfc, reserved)
            if (res) res = getMifareData(48, 576, mfc, email)
            if (res) res = getMifareData(48, 192, mfc, company)
            if (res) res = getMifareData(32, 704, mfc, tel)
            if (res) res = getMifareData(32, 768, mfc, fax)
            if (res) res = getMifareData(32, 832, mfc, mobile)
            if (res) res = getMifareData(48, 320, mfc, address1)
            if (res) res = getMifareData(48, 384, mfc, address2)
            if (res) res = getMifareData(16, 288, mfc, postalCode)
            if (res) res = getMifareData(32, 448, mfc, city)
            if (res) res = getMifareData(32, 512, mfc, country)
            if (res) res = getMifareData(16, 960, mfc, key)
            if (res) res = getMifareData(16, 992, mfc, teFormat)

            return if (!res) {
                Log.e(TAG, "Error reading card")
                false
            } else {
                true
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(TAG, "Error reading card")
        } finally {
            // The finally block closes the connection alike on success, after failed reads and
            // after an IOException.
            mfc.close() // Close I/O operations to the tag from this TagTechnology object,
            // and release resources.
        }

        // Reached only when an IOException was caught.
        return false
    }

    // Fixed => 16  byte per block, whatever the kind of tag Mifare
    // Start the reading from the specified offset into a string data buffer.
    private fun getMifareData(nbBytesToRead: Int, offset: Int, mfc: MifareClassic, data: StringBuffer): Boolean {
        // Offsets and lengths are treated as multiples of 16: offset 576 with 48 bytes starts at
        // block 36 and reads at most 3 blocks.
        val startBlock = offset / 16
        val nbBlocksToRead = nbBytesToRead / 16
        var endOfString = false
        // The buffer is cleared first so that it holds only this field.
        data.delete(0, data.length)

        try {
            val sector = mfc.blockToSector(startBlock)
            // Authenticate a sector with key A.
            val auth = mfc.authenticateSectorWithKeyA(sector, MifareClassic.KEY_DEFAULT)
            if (auth) {
                // read the block
                var dataToRead: ByteArray
                var block = startBlock

                // read until a null character or the max number of blocks is reached
                var nbRead = 0
                while (nbRead < nbBlocksToRead && !endOfString) {
                    var s = 0
                    dataToRead = mfc.readBlock(block)
                    // s stops at the first zero byte or at 16; a block holding 'DUPONT' followed
                    // by zeros gives s = 6.
                    while (s < 16 && dataToRead[s].toInt() != 0x00) { // count the number of chars != from null
                        s++
                    }
                    // ISO-8859-1 maps each byte to exactly one character, so the string length
                    // equals s.
                    val charSet = Charset.forName("ISO-8859-1")
                    val tmp = String(dataToRead, 0, s, charSet) // build a temporary string
                    data.append(tmp) // append to the string buffer
                    // A zero byte inside this block ends the field, so no further blocks are read.
                    if (s < 16) { // check for end of string
                        endOfString = true
                    }
                    block++
                    nbRead++
                }

                // Success is reported even when no characters were read, which leaves the buffer
                // empty.
                data.trimToSize()
                return true
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(TAG, e.localizedMessage)
        }

        return false
    }

}
