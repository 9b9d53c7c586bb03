/*
 * Tests the model configuration screen and its parameter section on their own through
 * createComposeRule, starting StandInChatServer before each test and stopping it after. The first
 * test creates a config through the UI, enters the server's endpoint and a key, picks a model from
 * the fetched list and saves. It then reads the stored config back through ModelConfigManager,
 * runs the connection test and checks the Authorization header the server received. The second
 * test prepares a config with the manager alone, types an incomplete decimal into the temperature
 * field, checks both the stored value and the shown text, and then resets the parameter.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.ui.features.settings.sections.ModelParametersSection
import com.ai.assistance.operit.ui.theme.OperitTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelConfigScreenTest {
    @get:Rule
    val composeRule = createComposeRule()
    /**
     * JUnit creates a new test instance for each test, so each test starts and stops its own
     * server.
     */
    private val server = StandInChatServer()

    @Before fun setUp() { server.start() }
    @After fun tearDown() { server.stop() }

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    /**
     * Polls for up to 20 seconds for any node containing the text, and is used for snackbars and
     * lists that appear asynchronously. Unlike settle, it does not advance the main clock itself.
     */
    private fun waitForText(text: String) =
        composeRule.waitUntil(20_000) { composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Matches an editable node whose text includes the label. Because hasText also matches the
     * edited value, field("1.0") below finds the parameter field by its current content.
     */
    private fun field(label: String) = composeRule.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun createConfigPointItAtTheServerPickAModelAndTestTheConnection() {
        composeRule.setContent { OperitTheme { ModelConfigScreen() } }
        settle()

        composeRule.onNodeWithText("New action").performClick()
        settle()
        field("Config name").performTextReplacement("Stand-in")
        composeRule.onNodeWithText("Create button").performClick()
        waitForText("New config created")
        waitForText("Stand-in")
        settle()

        // The fields may lie below the visible part of the scrolling screen, so each is scrolled
        // into view before its text is replaced.
        field("API endpoint").performScrollTo().performTextReplacement(server.endpoint)
        field("Api key").performScrollTo().performTextReplacement("test-key")
        // The refresh action is clicked only after the endpoint and key are filled in, because the
        // model list it loads must come from the server.
        composeRule.onNode(hasContentDescription("Refresh models list") and hasClickAction(), useUnmergedTree = false)
            .performScrollTo().performClick()
        waitForText("stand-in-model-large")
        composeRule.onNodeWithText("stand-in-model-large").performClick()
        composeRule.onNodeWithText("Confirm").performClick()
        settle()
        composeRule.onNodeWithText("Save API settings").performScrollTo().performClick()
        waitForText("API settings saved")

        val context = ApplicationProvider.getApplicationContext<Context>()
        val manager = ModelConfigManager(context)
        val saved = runBlocking { manager.getAllConfigs() }.single { it.name == "Stand-in" }
        assertEquals(server.endpoint, saved.apiEndpoint)
        assertEquals("stand-in-model-large", saved.modelName)

        composeRule.onNodeWithText("Test connection").performScrollTo().performClick()
        waitForText("Connection test finished")
        composeRule.onNodeWithText("Test item chat: Test connection success").assertExists()
        // last() takes the most recent request, which is the connection test. It must carry the
        // key typed in the UI as a Bearer token.
        assertEquals("Bearer test-key", server.seenAuthorizations.last())
    }

    @Test
    fun typedDecimalStaysAsTypedInAParameterFieldAndResetShowsTheDefault() {
        val manager = ModelConfigManager(ApplicationProvider.getApplicationContext())
        val config = runBlocking {
            val id = manager.createConfig("Typed decimal parameters")
            // Only the temperature entry is changed, with isEnabled set to true; every other
            // parameter is written back as it was loaded.
            manager.updateParameters(id, manager.loadModelParameters(id).map { if (it.id == "temperature") it.copy(isEnabled = true) else it })
            manager.getModelConfig(id)!!
        }
        composeRule.setContent { OperitTheme { ModelParametersSection(config, manager) {} } }
        settle()
        composeRule.onNodeWithText("Creativity").performClick()
        settle()

        // "0." is an incomplete decimal. The wait below passes once the stored temperature is 0f,
        // and the next check expects the field still to read "0." rather than text built from the
        // parsed value.
        field("1.0").performTextReplacement("0.")
        composeRule.waitUntil(10_000) { runBlocking { manager.loadModelParameters(config.id) }.single { it.id == "temperature" }.currentValue == 0f }
        settle()
        field("0.").assertExists()

        // The first Reset removes every editable field, and the test waits for that. Switching the
        // first toggle back on must then show a field reading "1.0" again.
        composeRule.onAllNodesWithContentDescription("Reset")[0].performClick()
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        composeRule.onAllNodes(isToggleable())[0].performClick()
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasSetTextAction() and hasText("1.0")).fetchSemanticsNodes().isNotEmpty() }
    }
}
