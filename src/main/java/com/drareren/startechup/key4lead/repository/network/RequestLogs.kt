package com.drareren.startechup.key4lead.repository.network

/**
 * Class request logs for api calls
 * @property requests MutableList<Request>
 */

object RequestLogs {
    /**
     * Process-wide list shared by all callers. Entries stay until the list is cleared or replaced.
     */
    var requests = mutableListOf<Request>()

    enum class Request {
        POST_LEADS, POST_LEAD_FORMS, GET_GENERAL, GET_SURVEYS, POST_FILES
    }

}
