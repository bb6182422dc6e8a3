// Stand-in for the REST server's upload reading: splits a multipart/form-data body into its parts.
package com.drareren.startechup.key4lead.stubs.server

internal class Part(val headers: Map<String, String>, val body: ByteArray) {
    private val disposition = headers["content-disposition"].orEmpty()

    val name: String? get() = parameter("name")
    val fileName: String? get() = parameter("filename")
    val contentType: String? get() = headers["content-type"]

    private fun parameter(key: String): String? =
        Regex("""(?:^|;)\s*$key="([^"]*)"""").find(disposition)?.groupValues?.get(1)
}

internal object Multipart {

    /**
     * Parts between "--boundary" lines; each has header lines, an empty line, then its bytes.
     */
    fun parse(contentType: String?, body: ByteArray): List<Part> {
        val boundary = contentType?.let { Regex("""boundary="?([^";]+)"?""").find(it)?.groupValues?.get(1) }
            ?: return emptyList()
        val delimiter = "\r\n--$boundary".toByteArray()
        val headerEnd = "\r\n\r\n".toByteArray()
        // The first delimiter may open the body without a line break before it.
        val framed = "\r\n".toByteArray() + body
        val parts = mutableListOf<Part>()

        var start = framed.indexOf(delimiter, 0)
        while (start >= 0) {
            val afterDelimiter = start + delimiter.size
            // "--" right after a delimiter closes the body.
            if (framed.startsWith("--".toByteArray(), afterDelimiter)) break
            val next = framed.indexOf(delimiter, afterDelimiter)
            val headersEnd = framed.indexOf(headerEnd, afterDelimiter)
            if (next < 0 || headersEnd < 0 || headersEnd > next) break
            val headers = String(framed, afterDelimiter, headersEnd - afterDelimiter, Charsets.UTF_8)
                .split("\r\n")
                .filter { it.contains(':') }
                .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
            parts.add(Part(headers, framed.copyOfRange(headersEnd + headerEnd.size, next)))
            start = next
        }
        return parts
    }

    private fun ByteArray.startsWith(prefix: ByteArray, at: Int): Boolean =
        at + prefix.size <= size && prefix.indices.all { this[at + it] == prefix[it] }

    private fun ByteArray.indexOf(target: ByteArray, from: Int): Int {
        for (i in from..size - target.size) {
            if (startsWith(target, i)) return i
        }
        return -1
    }
}
