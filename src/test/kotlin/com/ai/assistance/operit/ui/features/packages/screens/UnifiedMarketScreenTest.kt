/*
 * Checks the unified market screens in MainActivity against StandInMarketServer. Each test points
 * MarketStatsApiService and GitHubApiService at the server, signs in through MCPMarketViewModel,
 * and publishes entries, comments, skills or release assets through the APIs or view models. It
 * then finds them from the Packages screen's Market and Skills tabs. waitForText polls for these,
 * since the market screens show data only after it loads.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.api.GitHubApiService
import com.ai.assistance.operit.ui.features.packages.screens.artifact.viewmodel.ArtifactMarketViewModel
import java.io.File
import org.junit.Assert.assertEquals
import com.ai.assistance.operit.data.api.MarketStatsApiService
import com.ai.assistance.operit.data.api.MarketV2PublishRequest
import com.ai.assistance.operit.stubs.market.StandInMarketServer
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel
import com.ai.assistance.operit.ui.features.packages.screens.skill.viewmodel.SkillMarketViewModel
import com.ai.assistance.operit.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnifiedMarketScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    /**
     * Each test instance starts its own market server, and the After method stops it.
     */
    private val server = StandInMarketServer().start()

    @After
    fun stop() = server.stop()

    /**
     * Unlike settle in the other screen tests, this skips waitForIdle. It advances the clock 500
     * ms per poll for up to 10 s and looks for any node with the text.
     */
    private fun waitForText(text: String) = composeRule.waitUntil(10_000) {
        composeRule.mainClock.advanceTimeBy(500)
        composeRule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun marketTabShowsAnEntryAndItsComments() {
        val app = composeRule.activity.application
        // Routes the market service returned by getInstance to the server.
        val api = MarketStatsApiService.getInstance(app).apply { baseUrl = server.baseUrl }
        GitHubApiService(app).baseUrl = server.gitHubBaseUrl
        runBlocking {
            MCPMarketViewModel(app).signIn("erin").getOrThrow()
            // Publishes an mcp entry, then comments on it by its id. Both the entry and the
            // comment must appear once its page opens.
            val entry = api.publishEntry(MarketV2PublishRequest(type = "mcp", title = "Files server")).getOrThrow()
            api.postComment(entry.id, "Runs fine").getOrThrow()
        }
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Packages") and hasClickAction()).performClick()
        composeRule.onNodeWithText("Market").performClick()
        waitForText("Files server")
        composeRule.onNodeWithText("Files server").performClick()
        waitForText("Runs fine")
    }

    // A package published from a GitHub release asset; its page warns of the app's
    // version below the entry's minimum, and its install button shows the install state and installs.
    @Test
    fun packageEntryFromAReleaseAssetShowsItsInstallStateAndVersionWarning() {
        val app = composeRule.activity.application
        val api = MarketStatsApiService.getInstance(app).apply { baseUrl = server.baseUrl }
        GitHubApiService(app).baseUrl = server.gitHubBaseUrl
        val manager = AIToolHandler.getInstance(app).getOrCreatePackageManager()
        val file = File(app.cacheDir, "market_pkg.js").apply { writeText("/* METADATA\n{\"name\": \"market_pkg\", \"description\": \"Shared\", \"tools\": []}\n*/\n") }
        // The package has to be installed to be picked as an artifact. It is deleted again after
        // publishing, so the market install has something to restore.
        manager.addPackageFileFromExternalStorage(file.path)
        runBlocking {
            MCPMarketViewModel(app).signIn("erin").getOrThrow()
            // Uploads the file and registers a v1 release in erin/market-pkg whose asset points at
            // the hosted URL.
            val hosted = api.uploadAsset(file.name, file.readBytes()).getOrThrow()
            server.addRelease("erin", "market-pkg", "v1", file.name, hosted.url)
            val publisher = ArtifactMarketViewModel(app).apply { refreshArtifacts() }
            publisher.selectArtifact(publisher.artifacts.value.single { it.packageName == "market_pkg" })
            // The draft uses the release asset instead of an upload and sets a minimum app version
            // of 99.0, above the app's 1.9.1, so the page shows the warning.
            publisher.updateDraft {
                it.copy(displayName = "Market pkg", useGitHubReleaseAsset = true, githubRepositoryUrl = "https://github.com/erin/market-pkg",
                    selectedReleaseTag = "v1", selectedReleaseAssetName = file.name, minSupportedAppVersion = "99.0")
            }
            // The published entry must point at the hosted release asset, not at a new copy.
            publisher.publish(null).getOrThrow().also { assertEquals(hosted.url, it.asset?.url) }
        }
        manager.deletePackage("market_pkg")
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Packages") and hasClickAction()).performClick()
        composeRule.onNodeWithText("Market").performClick()
        waitForText("Market pkg")
        composeRule.onNodeWithText("Market pkg").performClick()
        waitForText("Market app version below minimum: 1.9.1 < 99.0")
        // Download (0) means no installs are counted yet. After the click the button text must
        // start with "Installed · ".
        waitForText("Install · Download (0)")
        composeRule.onNodeWithText("Install · Download (0)").performClick()
        composeRule.waitUntil(10_000) {
            composeRule.mainClock.advanceTimeBy(500)
            composeRule.onAllNodes(hasText("Installed · ", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(true, "market_pkg" in manager.getAvailablePackages())
    }

    /**
     * Publishes a skill and a separate skill-type market entry as erin. It then checks that the
     * Skills tab's market shows the skill with its repository link, and that the Market tab's My
     * entries lists erin's entry.
     */
    @Test
    fun skillsTabOpensTheSkillMarketAndTheMarketTabTheUsersEntries() {
        val app = composeRule.activity.application
        MarketStatsApiService.getInstance(app).baseUrl = server.baseUrl
        GitHubApiService(app).baseUrl = server.gitHubBaseUrl
        runBlocking {
            MCPMarketViewModel(app).signIn("erin").getOrThrow()
            SkillMarketViewModel(app).publishSkill("Recipe skill", "Finds recipes", "https://github.com/erin/recipes").getOrThrow()
            MarketStatsApiService.getInstance(app).publishEntry(MarketV2PublishRequest(type = "skill", title = "Erin's entry")).getOrThrow()
        }
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Packages") and hasClickAction()).performClick()
        composeRule.onNodeWithText("Skills").performClick()
        composeRule.onNodeWithContentDescription("Screen title skill market").performClick()
        waitForText("Recipe skill")
        composeRule.onNodeWithText("Recipe skill").performClick()
        waitForText("Open repository")

        composeRule.onNodeWithText("Market").performClick()
        waitForText("My entries")
        composeRule.onNodeWithText("My entries").performClick()
        waitForText("Erin's entry")
    }
}
