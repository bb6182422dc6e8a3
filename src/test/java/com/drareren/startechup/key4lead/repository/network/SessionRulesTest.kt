/*
 * Runs the API client, RepoManager and token authenticator against a local test server after
 * AppTest's signIn, and checks the exact calls the server records. One test shows that when the
 * token refresh fails, the original 401 reaches the caller as an error inside General. The other
 * shows that a cached lead form with a different date is gone once general data arrives.
 */
package com.drareren.startechup.key4lead.repository.network

import com.drareren.startechup.key4lead.AppTest
import com.drareren.startechup.key4lead.repository.database.entities.General
import com.drareren.startechup.key4lead.repository.database.entities.LeadForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** ApiClient, RepoManager and TokenAuthenticator against the server stand-in, on the paths the session jobs rest on. */
class SessionRulesTest : AppTest() {

    @Test
    fun aRefreshRefusedGivesUpAndHandsTheUnauthorizedAnswerBack() {
        signIn()
        server.reset() // the server no longer knows the session: the call gets 401, the refresh 404
        var general: General? = null
        // The callback runs asynchronously, so the test polls until it sets general.
        app.repoManager.api.general { general = it }
        waitUntil { general != null }

        assertEquals(401, general!!.error?.code)
        assertEquals("Unauthorized", general!!.error?.errorMessage)
        // Statistics posts are left out so only the session calls are compared: one failed GET,
        // then one refresh attempt, and no second GET.
        assertEquals(
            listOf("GET /api/Client/General 401", "POST /api/Token/Refresh 404"),
            server.calls().filter { it.path != "/api/statistics" }.map { "${it.method} ${it.path} ${it.status}" }
        )
    }

    @Test
    fun aCachedLeadFormOfAnotherDateIsDroppedWhenTheGeneralDataComes() {
        signIn()
        val db = app.repoManager.eventDb!!
        // A lead form with a fixed dateModified is cached before fetching, so the test can tell
        // whether it survives.
        db.insertOrUpdate(LeadForm().apply { dateModified = "2020-01-01T00:00:00" })
        // This marker tells "callback not run yet" apart from a null lead form read inside the
        // callback.
        var cached: String? = "none yet"
        app.repoManager.getGeneralData { cached = db.leadForm?.dateModified }
        waitUntil { cached != "none yet" }

        // Null means the cached form was removed and no other form was stored by the time the
        // callback ran.
        assertNull(cached)
    }
}
