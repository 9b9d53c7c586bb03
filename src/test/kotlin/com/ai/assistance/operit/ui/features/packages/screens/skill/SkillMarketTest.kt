/*
 * Tests the skill market: publishing a skill as a GitHub issue, listing and filtering it, removing
 * it, publishing failures, and installing from the detail screen. SkillMarketViewModel publishes
 * and loads issues through a GitHubApiService aimed at the local server. SkillIssueParser reads
 * the repository, description and author back out of a listed issue. The install test drives
 * SkillDetailScreen through the Compose rule and then checks SkillRepository and
 * installedSkillRepoUrls.
 */
package com.ai.assistance.operit.ui.features.packages.screens.skill

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.api.GitHubApiService
import com.ai.assistance.operit.data.skill.SkillRepository
import com.ai.assistance.operit.stubs.market.StandInMarketServer
import com.ai.assistance.operit.ui.features.packages.screens.SkillDetailScreen
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel
import com.ai.assistance.operit.ui.features.packages.screens.skill.viewmodel.SkillMarketViewModel
import com.ai.assistance.operit.ui.features.packages.utils.SkillIssueParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkillMarketTest {
    @get:Rule
    val composeRule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StandInMarketServer().start()

    init {
        // Applied in init so the URL is set before any test body creates a view model.
        GitHubApiService(app).baseUrl = server.gitHubBaseUrl
    }

    @After
    fun stop() = server.stop()

    @Test
    fun publishedSkillIsListedByTheMarketAndItsOwnerCanRemoveIt() = runBlocking {
        MCPMarketViewModel(app).signIn("alice").getOrThrow()
        val publisher = SkillMarketViewModel(app)
        // The returned issue's number is what removeSkillFromMarket needs later.
        val issue = publisher.publishSkill("PDF reader", "Reads PDF files", "https://github.com/alice/pdf-reader").getOrThrow()

        val browser = SkillMarketViewModel(app)
        browser.loadSkills()
        // single() requires that exactly one skill is listed, namely the one just published.
        val listed = browser.skillIssues.value.single()
        assertEquals("PDF reader", listed.title)
        // The parsed info must round-trip the repository URL and description that were given to
        // publishSkill, and take the author from the signed-in login.
        assertEquals(
            SkillIssueParser.ParsedSkillInfo("https://github.com/alice/pdf-reader", "Reads PDF files", "alice"),
            SkillIssueParser.parseSkillInfo(listed)
        )
        // The query "pdf" must keep the listed issue and "weather" must drop it.
        assertEquals(listOf(listed), browser.filteredSkills(browser.skillIssues.value, "pdf"))
        assertTrue(browser.filteredSkills(browser.skillIssues.value, "weather").isEmpty())

        // Removal is done by the publishing view model, using the issue number; a reload then
        // shows an empty market.
        publisher.removeSkillFromMarket(issue.number)
        browser.loadSkills()
        assertTrue(browser.skillIssues.value.isEmpty())
    }

    @Test
    fun publishingWithoutSignInOrRepositoryFails() = runBlocking {
        val viewModel = SkillMarketViewModel(app)
        // A repository URL made only of a space must fail on its own.
        assertTrue(viewModel.publishSkill("No repo", "text", " ").isFailure)
        MCPMarketViewModel(app).logoutFromGitHub()
        // The code sleeps 300 ms after signing out and before the second publish, which must then
        // fail because no user is signed in.
        Thread.sleep(300)
        assertTrue(viewModel.publishSkill("Anonymous", "text", "https://github.com/x/y").isFailure)
    }

    @Test
    fun skillDetailInstallsTheSkillFromItsRepository() {
        // The repository's SKILL.md has front matter with a name and description, followed by the
        // skill text.
        val repoUrl = server.addRepositoryFile("alice", "weather", "SKILL.md", "---\nname: weather\ndescription: Tells the weather\n---\nUse the forecast API.")
        // This test is not a coroutine, so signing in and publishing are wrapped in runBlocking
        // before the screen is composed.
        val issue = runBlocking {
            MCPMarketViewModel(app).signIn("alice").getOrThrow()
            SkillMarketViewModel(app).publishSkill("Weather", "Tells the weather", repoUrl).getOrThrow()
        }
        val viewModel = SkillMarketViewModel(app)
        composeRule.setContent { SkillDetailScreen(issue, viewModel) {} }
        composeRule.onNodeWithText("Install").performClick()
        // Waits up to 10 s for the "Installed" label after Install is clicked, then checks the
        // stored result.
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText("Installed")).fetchSemanticsNodes().isNotEmpty() }

        val installed = runBlocking { SkillRepository.getInstance(app).getSkills() }
        assertTrue(installed.any { it.description == "Tells the weather" })
        // A new view model must report the repository URL among installed skills, so the record
        // must persist beyond the view model that installed it.
        assertTrue(repoUrl in SkillMarketViewModel(app).installedSkillRepoUrls.value)
    }
}
