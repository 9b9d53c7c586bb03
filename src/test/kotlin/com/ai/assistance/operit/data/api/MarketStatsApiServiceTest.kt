/*
 * Exercises MarketStatsApiService against a local StandInMarketServer, with GitHub sign-in done
 * through GitHubApiService on the same server. One signed-in publisher creates an entry, adds a
 * second version, edits its details and has a download counted. Another user then comments, and
 * the publisher sees the comment as a notification. A second test checks that signed-out calls and
 * blank or unknown ids come back as failed Results.
 */
package com.ai.assistance.operit.data.api

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.GitHubAuthPreferences
import com.ai.assistance.operit.stubs.market.StandInMarketServer
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarketStatsApiServiceTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInMarketServer().start()
    /**
     * The service is a shared singleton, so both base URLs are re-pointed at this test's server
     * each time.
     */
    private val api = MarketStatsApiService.getInstance(context).apply {
        baseUrl = server.baseUrl
        staticBaseUrl = server.baseUrl
    }

    @After
    fun stop() = server.stop()

    /**
     * Swaps the signed-in account: it trades a code for a token, looks up the user and overwrites
     * the saved auth, which every later api call then acts as.
     */
    private suspend fun signIn(login: String) {
        val gitHub = GitHubApiService(context).apply { baseUrl = server.gitHubBaseUrl }
        val token = gitHub.exchangeCodeForToken("app", login).getOrThrow()
        GitHubAuthPreferences.getInstance(context)
            .saveAuthInfo(token.access_token, token.token_type, gitHub.getUser(token.access_token).getOrThrow())
    }

    @Test
    fun publishedEntryGetsVersionsEditsDownloadsAndNotifications() = runTest {
        signIn("alice")
        val entry = api.publishEntry(
            MarketV2PublishRequest(type = "script", title = "Clock", version = MarketV2Version("1.0"),
                asset = MarketV2Asset(name = "clock.js", url = server.baseUrl + "files/clock.js"))
        ).getOrThrow()
        // The new version is added to the existing entry's version list in order, and the patch
        // sets the entry's description.
        api.publishNewVersion(entry.id, MarketV2NewVersionEntryPatch(description = "Shows time"),
            MarketV2PublishRequest(version = MarketV2Version("1.1"))).getOrThrow()
        api.updateEntry(entry.id, MarketV2EntryUpdateRequest("Clock 2", "Shows time", "", "tools", true)).getOrThrow()

        val detail = api.getMyEntryDetailResult(entry.id).getOrThrow()
        assertEquals("Clock 2", detail.title)
        assertEquals(listOf("1.0", "1.1"), detail.versions.map { it.version })
        // The publisher's own entries list its role in each entry as "owner".
        assertEquals(listOf("owner"), api.getUserPublishedEntries("script").getOrThrow().map { it.relation })
        assertEquals(listOf(entry.id), api.getPublisherEntriesResult("gh_alice").getOrThrow().map { it.id })

        // Downloads are counted per asset id, taken here from the entry detail; one call makes the
        // entry's download count in the type stats 1.
        api.trackDownload(detail.asset!!.id).getOrThrow()
        assertEquals(1, api.getTypeStats("script").getOrThrow().items.getValue(entry.id).downloads)

        signIn("bob")
        api.postComment(entry.id, "Nice").getOrThrow()
        // Signing back in as the publisher must come before reading notifications, because they
        // belong to the signed-in account; the second user's comment appears as a single
        // notification for the entry.
        signIn("alice")
        assertEquals(entry.id, api.getNotificationsResult(10, 0).getOrThrow().single().entryId)
    }

    @Test
    fun signedOutBlankAndUnknownIdsFail() = runTest {
        GitHubAuthPreferences.getInstance(context).logout()
        assertTrue(api.publishEntry(MarketV2PublishRequest(title = "X")).isFailure)
        // A whitespace-only id is rejected with a failed Result.
        assertTrue(api.getMyEntryDetailResult(" ").isFailure)
        assertTrue(api.trackDownload("missing").isFailure)
        assertTrue(api.getPublisherEntriesResult("gh_nobody").isFailure)
    }
}
