/*
 * Runs the repository-market view models end to end against the local server from
 * StandInMarketServer: publish through publishEntryOrVersion, browse by search and scope, comment
 * and react on an entry, then publish a new version of that entry. The init block gives the
 * server's base URLs to the MarketStatsApiService singleton and to a GitHubApiService before any
 * test body runs. The Compose state holders below are handed to every publish call, and each test
 * reads error, success and publishing afterwards.
 */
package com.ai.assistance.operit.ui.features.packages.screens.market

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.api.GitHubApiService
import com.ai.assistance.operit.data.api.MarketStatsApiService
import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.data.preferences.GitHubAuthPreferences
import com.ai.assistance.operit.stubs.market.StandInMarketServer
import com.ai.assistance.operit.ui.features.packages.market.MarketStatsType
import com.ai.assistance.operit.ui.features.packages.screens.RepoPublishSuccessAction
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.RepoMarketPublishViewModel
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketBrowseScope
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketBrowseViewModel
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketDetailViewModel
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel
import com.ai.assistance.operit.ui.features.packages.screens.publishEntryOrVersion
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnifiedMarketViewModelsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit builds a new instance of the class for each test method, so each test gets its own
     * started server, and stop() shuts it down afterwards.
     */
    private val server = StandInMarketServer().start()

    init {
        MarketStatsApiService.getInstance(app).baseUrl = server.baseUrl
        GitHubApiService(app).baseUrl = server.gitHubBaseUrl
    }

    @After
    fun stop() = server.stop()

    /**
     * These are positional text fields for publishEntryOrVersion: publish() sets index 0 to the
     * title, index 4 to the version and index 5 to the repository URL. In the argument list,
     * states[6] comes before states[5].
     */
    private val states = List(9) { mutableStateOf("") }
    private val allowUpdates = mutableStateOf(false)
    private val publishing = mutableStateOf(false)
    private val error = mutableStateOf<String?>(null)
    private val success = mutableStateOf<RepoPublishSuccessAction?>(null)

    /**
     * The first argument, entry != null, chooses the mode. A null entry is a fresh publish, which
     * ends in RepoPublishSuccessAction.PUBLISH. A non-null entry adds a version to it, which ends
     * in VERSION.
     */
    private suspend fun publish(viewModel: RepoMarketPublishViewModel, entry: MarketV2Entry?, title: String, version: String) {
        states[0].value = title
        states[4].value = version
        states[5].value = "https://example.invalid/repo"
        publishEntryOrVersion(entry != null, entry, viewModel, true, app, publishing, error,
            states[0], states[1], states[2], states[3], allowUpdates, states[4], states[6], states[5], false, success)
    }

    @Test
    fun signedInUserPublishesBrowsesCommentsLikesAndAddsAVersion() = runTest {
        // Signing in comes first; the signed-out test below shows that publishing without it sets
        // an error.
        MCPMarketViewModel(app).signIn("dave").getOrThrow()
        val publisher = RepoMarketPublishViewModel(app).apply { type = MarketStatsType.SKILL }
        publish(publisher, null, "Weather skill", "1.0")
        assertNull(error.value)
        assertEquals(RepoPublishSuccessAction.PUBLISH, success.value)

        val browse = UnifiedMarketBrowseViewModel(app)
        browse.setSearchQuery("weather")
        // single() throws unless the "weather" search returns exactly one entry, so only the entry
        // just published may match.
        val entry = browse.load().getOrThrow().single()
        assertEquals("dave", browse.authorLogin(entry))
        browse.setSearchQuery("")
        // The entry was published with type SKILL, so an mcp-only scope must filter it out and
        // return an empty list.
        browse.setBrowseScope(UnifiedMarketBrowseScope.type("mcp"))
        assertEquals(emptyList<MarketV2Entry>(), browse.load().getOrThrow())

        val detail = UnifiedMarketDetailViewModel(app)
        detail.load(entry.id)
        detail.postComment("Handy").getOrThrow()
        // Reacting "+1" twice must still leave exactly one like, as the assertion on likes()
        // requires.
        detail.react("+1").getOrThrow()
        detail.react("+1").getOrThrow()
        assertEquals(1, detail.likes())
        // A fresh detail view model loads the entry again, so the comment is read back from the
        // server rather than from the first view model's state.
        UnifiedMarketDetailViewModel(app).apply { load(entry.id) }.let { assertEquals(listOf("Handy"), it.comments.value.map { c -> c.body }) }

        // Passing the loaded entry makes entry != null true, so this call takes the add-version
        // path. The latest version is then read straight from the stats service.
        publish(publisher, detail.entry.value, "Weather skill", "1.1")
        assertEquals(RepoPublishSuccessAction.VERSION, success.value)
        assertEquals("1.1", MarketStatsApiService.getInstance(app).getEntry(entry.id).getOrThrow().latestVersion)
    }

    @Test
    fun publishingSignedOutReportsTheErrorAndEndsBusy() = runTest {
        // Signing out first makes the publish fail. The error must be set, success stays null, and
        // the publishing flag must be back to false.
        GitHubAuthPreferences.getInstance(app).logout()
        publish(RepoMarketPublishViewModel(app), null, "Nope", "1.0")
        assertNotNull(error.value)
        assertNull(success.value)
        assertEquals(false, publishing.value)
    }
}
