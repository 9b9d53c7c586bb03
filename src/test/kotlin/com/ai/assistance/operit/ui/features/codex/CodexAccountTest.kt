/*
 * Runs the Codex sign-in flow end to end against a local auth server started for each test, then
 * drives the settings account section through usage refresh and sign-out. setUp points the manager
 * at that server and signs out, so each test starts logged out; tearDown stops the server. A login
 * session from the coordinator carries the authorization URL, a callback server and the redirect
 * URI. The URL is fetched, the callback is awaited and handed to completeLogin, and then the
 * callback server is closed. The second test forges the returned state and checks that no one ends
 * up signed in.
 */
package com.ai.assistance.operit.ui.features.codex

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.api.CodexAuthManager
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.stubs.codex.StandInCodexAuthServer
import com.ai.assistance.operit.ui.features.settings.sections.CodexAccountSection
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CodexAccountTest {
    @get:Rule
    val composeRule = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInCodexAuthServer().start()
    private val manager = CodexAuthManager(context)

    @Before
    fun setUp() {
        manager.baseUrl = server.baseUrl
        runBlocking { manager.logout() }
    }

    @After
    fun tearDown() = server.stop()

    /** What the browser does with the sign-in page: the stand-in signs in and redirects to the callback. */
    private fun openInBrowser(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().close()

    @Test
    fun signInThenUsageThenSignOutRoundTrip() {
        val coordinator = CodexOAuthCoordinator(context)
        val session = coordinator.startLogin()
        openInBrowser(session.authorizationUrl)
        val state = runBlocking {
            withTimeout(10_000) { coordinator.completeLogin(session, session.callbackServer.awaitCallback()) }
        }
        session.callbackServer.close()
        assertTrue(state.isLoggedIn)
        // A freshly built manager reads the email, so the sign-in outlives the objects that
        // performed it.
        assertEquals("local@localhost", CodexAuthManager(context).authState.value.email)

        composeRule.setContent {
            CodexAccountSection(isCodexProvider = true, scope = rememberCoroutineScope(), configManager = ModelConfigManager(context), onNotification = {})
        }
        composeRule.onNodeWithText("local@localhost").assertExists()
        composeRule.onNodeWithText("Refresh usage").performClick()
        // The field's manager sees usage fetched through the section's own instance. Waiting on it
        // keeps the text check below from running before the response arrives.
        composeRule.waitUntil(10_000) { manager.authState.value.usage != null }
        composeRule.onNodeWithText("Remaining: 5h: 75%  7d: 40%").assertExists()

        composeRule.onNodeWithText("Codex logout action").performClick()
        composeRule.waitUntil(10_000) { !manager.authState.value.isLoggedIn }
        composeRule.onNodeWithText("Codex login action").assertExists()
    }

    @Test
    fun aCallbackWithAnotherStateIsRefusedAndUsageNeedsASignIn() {
        val coordinator = CodexOAuthCoordinator(context)
        val session = coordinator.startLogin()
        val forged = Uri.parse("${session.redirectUri}?code=abc&state=forged")
        val refused = runCatching { runBlocking { coordinator.completeLogin(session, forged) } }
        session.callbackServer.close()

        assertEquals("Sign-in state does not match", refused.exceptionOrNull()?.message)
        assertFalse(manager.authState.value.isLoggedIn)
        assertTrue(runCatching { runBlocking { manager.refreshUsage() } }.isFailure)
    }
}
