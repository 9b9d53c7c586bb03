/*
 * Tests the market manage and author view models, and UnifiedMarketAuthorScreen in a bare Compose
 * rule, against StandInMarketServer. publishAs signs in and publishes, so later calls act as
 * whoever signed in last. The manage view model lists and deletes only that user's entries,
 * filtered by kind, and routes publish-version requests by entry type. The author screen lists one
 * author's entries and hands the clicked one to its callback.
 */
package com.ai.assistance.operit.ui.features.packages.screens.market

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.api.GitHubApiService
import com.ai.assistance.operit.data.api.MarketStatsApiService
import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.data.api.MarketV2PublishRequest
import com.ai.assistance.operit.data.api.MarketV2PublisherEntrySummary
import com.ai.assistance.operit.stubs.market.StandInMarketServer
import com.ai.assistance.operit.ui.features.packages.screens.UnifiedMarketAuthorScreen
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketAuthorViewModel
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketManageKind
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketManageViewModel
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnifiedMarketManageAuthorTest {
    @get:Rule
    val composeRule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StandInMarketServer().start()
    private val api = MarketStatsApiService.getInstance(app)

    init {
        api.baseUrl = server.baseUrl
        // The static root is also pointed at the server, so both API roots resolve to it.
        api.staticBaseUrl = server.baseUrl
        GitHubApiService(app).baseUrl = server.gitHubBaseUrl
    }

    @After
    fun stop() = server.stop()

    /**
     * Signs in as login, then publishes each type-title pair and returns the created entries in
     * order. With no pairs it only switches the signed-in user.
     */
    private fun publishAs(login: String, vararg entries: Pair<String, String>) = runBlocking {
        MCPMarketViewModel(app).signIn(login).getOrThrow()
        entries.map { (type, title) -> api.publishEntry(MarketV2PublishRequest(type = type, title = title)).getOrThrow() }
    }

    @Test
    fun managePageListsTheUsersEntriesByKindAndRemovesOne() = runBlocking {
        // zoe's entry must stay out of mia's manage list.
        publishAs("zoe", "mcp" to "Other's server")
        publishAs("mia", "skill" to "Notes skill", "package" to "Clock package")
        val manage = UnifiedMarketManageViewModel(app)
        // With no kind set, load returns all of the signed-in user's entries.
        assertEquals(setOf("Notes skill", "Clock package"), manage.load().getOrThrow().map { it.title }.toSet())

        // ARTIFACT keeps the package entry and drops the skill.
        manage.setKind(UnifiedMarketManageKind.ARTIFACT)
        val artifacts = manage.load().getOrThrow()
        assertEquals(listOf("Clock package"), artifacts.map { it.title })

        // The manage page opens the user's own entry through the "my entry detail" call.
        val revised = mutableListOf<MarketV2Entry>()
        manage.openEntryForRevision(artifacts.single()) { revised += it }
        // The entry may come back through the main looper. This idles the looper and sleeps 25 ms
        // up to 200 times, about 5 s, until it arrives.
        repeat(200) { if (revised.isEmpty()) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(25) } }
        assertEquals("Clock package", revised.single().title)

        manage.deleteEntry(artifacts.single()).getOrThrow()
        // Deleting also removes the entry from the view model's own list.
        assertTrue(manage.entries.value.isEmpty())
        manage.setKind(null)
        // A fresh view model shows the server no longer returns it, while the public list still
        // holds mia's skill and zoe's server.
        assertEquals(listOf("Notes skill"), UnifiedMarketManageViewModel(app).load().getOrThrow().map { it.title })
        assertEquals(listOf("Notes skill", "Other's server"), api.listEntries().getOrThrow().map { it.title }.sorted())
    }

    @Test
    fun publishVersionRoutesByTypeAndOthersEntriesCannotBeRemoved() = runBlocking {
        val foreign = publishAs("zoe", "mcp" to "Zoe's server").single()
        // Signs in as mia without publishing, so zoe's entry belongs to someone else.
        publishAs("mia")
        val manage = UnifiedMarketManageViewModel(app)
        val routes = mutableListOf<String>()
        // Each call gets an artifact route and a repo route, and only the one matching the type
        // may be called.
        fun open(type: String, relation: String) = manage.openPublishVersion(
            MarketV2PublisherEntrySummary(id = "e1", type = type, relation = relation),
            { t, id -> routes += "artifact $t $id" },
            { t, id, r -> routes += "repo $t $id $r" }
        )
        // script as owner takes the artifact route, and mcp as contributor takes the repo route
        // with its relation. theme takes neither and sets an error naming it.
        open("script", "owner")
        open("mcp", "contributor")
        open("theme", "owner")
        assertEquals(listOf("artifact script e1", "repo mcp e1 contributor"), routes)
        assertTrue(manage.errorMessage.value.orEmpty().contains("theme"))

        // Deleting zoe's entry as mia fails, and the server still returns it.
        assertTrue(manage.deleteEntry(MarketV2PublisherEntrySummary(id = foreign.id, type = "mcp")).isFailure)
        assertEquals(foreign.id, api.getEntry(foreign.id).getOrThrow().id)
    }

    @Test
    fun authorPageListsTheAuthorsEntriesAndOpensOne() {
        publishAs("lee", "skill" to "Travel planner", "mcp" to "Maps server")
        publishAs("kim", "skill" to "Kim's skill")
        val viewModel = UnifiedMarketAuthorViewModel(app)
        val opened = mutableListOf<MarketV2Entry>()
        // The screen loads lee's entries, and the trailing lambda collects each entry it opens.
        composeRule.setContent { UnifiedMarketAuthorScreen("lee", viewModel, onBack = {}) { opened += it } }
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText("Maps server")).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("Travel planner").assertExists()
        // kim's entry must not appear on lee's page.
        assertTrue(composeRule.onAllNodes(hasText("Kim's skill")).fetchSemanticsNodes().isEmpty())
        assertEquals(setOf("Travel planner", "Maps server"), viewModel.ownedEntries.value.map { it.title }.toSet())

        composeRule.onNodeWithText("Maps server").performClick()
        // Idles the main looper and sleeps 50 ms per poll until the click's callback delivers the
        // entry.
        composeRule.waitUntil(10_000) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(50); opened.isNotEmpty() }
        assertEquals("mcp", opened.single().type)
    }
}
