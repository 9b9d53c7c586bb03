/*
 * Drives GitHubApiService against a local StandInMarketServer. The test checks that creating an
 * issue is refused while signed out. It then signs in through the code-for-token exchange, saves
 * the token and user in GitHubAuthPreferences, and files an issue, a comment and a reaction.
 * Finally it reads all of them back, including label filtering and an empty release list.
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
class GitHubApiServiceTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * JUnit builds a new instance for each test, so each test starts its own server, and stop()
     * shuts it down afterwards.
     */
    private val server = StandInMarketServer().start()
    /**
     * Pointing baseUrl at the local server keeps every request in this test off the network.
     */
    private val gitHub = GitHubApiService(context).apply { baseUrl = server.gitHubBaseUrl }

    @After
    fun stop() = server.stop()

    @Test
    fun signedInUserFilesIssueCommentsAndReacts() = runTest {
        val auth = GitHubAuthPreferences.getInstance(context)
        auth.logout()
        // With no saved auth, createIssue returns a failed Result instead of throwing.
        assertTrue(gitHub.createIssue("o", "r", CreateIssueRequest("T", "B")).isFailure)

        val token = gitHub.exchangeCodeForToken("app", "carol").getOrThrow()
        // The issue, comment and reaction calls below take their credentials from the saved auth
        // info, so it must be stored before they run.
        auth.saveAuthInfo(token.access_token, token.token_type, gitHub.getUser(token.access_token).getOrThrow())
        val issue = gitHub.createIssue("o", "r", CreateIssueRequest("Plugin", "body", listOf("mcp"))).getOrThrow()
        gitHub.createIssueComment("o", "r", issue.number, "Works").getOrThrow()
        gitHub.createIssueReaction("o", "r", issue.number, "+1").getOrThrow()

        // Only the issue created with the "mcp" label matches; filtering by an unused label gives
        // an empty list, not a failure.
        assertEquals(listOf("Plugin"), gitHub.getIssues("o", "r", labels = "mcp").getOrThrow().map { it.title })
        assertEquals(emptyList<GitHubIssue>(), gitHub.getIssues("o", "r", labels = "skill").getOrThrow())
        // The comment's author must be the login that was signed in when it was posted.
        assertEquals("carol", gitHub.getIssueComments("o", "r", issue.number).getOrThrow().single().user?.login)
        assertEquals("+1", gitHub.getIssueReactions("o", "r", issue.number).getOrThrow().single().content)
        assertEquals(emptyList<GitHubRelease>(), gitHub.getReleases("o", "r").getOrThrow())
    }
}
