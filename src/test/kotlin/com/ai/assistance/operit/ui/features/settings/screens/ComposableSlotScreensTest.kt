/*
 * Drives several settings screens from the main activity. Each test starts at the menu and opens a
 * settings row through open. settle advances the Compose main clock by a second and then waits for
 * idle. waitUntil calls settle before every check, so screen work keeps moving while a condition
 * is polled. Two tests start local servers from the stubs package and point the app at them before
 * the screen opens. The emoji test answers the image picker through Robolectric's shadow of the
 * activity.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.data.mnn.MnnModelDownloadManager
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.CustomEmojiPreferences
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.stubs.mnn.StandInMnnModelServer
import com.ai.assistance.operit.ui.main.MainActivity
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Settings screens whose slots take first-commit composable classes, opened from the start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ComposableSlotScreensTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter rather than a stored value: the activity exists only once the rule has launched it,
     * so it is read on each use.
     */
    private val context get() = composeRule.activity

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    /**
     * Each poll first advances the clock and idles, so work driven by the Compose clock moves on
     * between checks. The wait fails after 30 seconds.
     */
    private fun waitUntil(condition: () -> Boolean) = composeRule.waitUntil(30_000) { settle(); condition() }

    private fun open(row: String) {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText(row).performClick()
        settle()
    }

    // Two thinking options are added; dragging the second by its handle above the first reorders them.
    @Test
    fun thinkingOptionsAreAddedAndReorderedByDrag() {
        open("Model configuration")
        // The collapsed section is opened through its content description before its add button
        // can be reached.
        composeRule.onNodeWithContentDescription("展开").performScrollTo().performClick()
        settle()
        repeat(2) { composeRule.onNodeWithText("添加思考配置").performScrollTo().performClick(); settle() }
        val top = { text: String -> composeRule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        // dy is negative because #1 sits above #2. With #1 at 100 px and #2 at 180 px, dy is -80,
        // and each of the ten moves below goes up 8 px.
        val dy = top("#1") - top("#2")
        // Only one option gets a key, so the blank one and the keyed one can be told apart after
        // the drag.
        composeRule.onNode(hasSetTextAction() and hasText("Thinking config option key")).performTextInput("low")
        settle()
        composeRule.onNodeWithText("#2").performTouchInput {
            // Touch coordinates are relative to the #2 label, so the pointer goes down 20 dp to
            // its left. Ten 50 ms steps make a half-second drag.
            down(Offset(-20.dp.toPx(), centerY))
            repeat(10) { moveBy(Offset(0f, dy / 10)); advanceEventTime(50) }
            up()
        }
        settle()
        // The blank option is now first, so its row is labelled #1.
        composeRule.onNodeWithText("#1").assertExists()
    }

    // The MNN provider's download screen lists the stand-in host's model and downloads it.
    @Test
    fun mnnDownloadScreenListsTheHostsModelAndDownloadsIt() {
        // The server offers one model, tiny-mnn, of 64 × 1024 = 65,536 bytes. Setting the download
        // manager's baseUrl to the server is what lets the screen list it.
        val server = StandInMnnModelServer(models = mapOf("tiny-mnn" to 64 * 1024), pieceDelayMs = 1).start()
        val manager = MnnModelDownloadManager.getInstance(context).apply { baseUrl = server.baseUrl }
        open("Model configuration")
        // The provider field, showing OPENAI_GENERIC, is opened and MNN is picked.
        composeRule.onNodeWithText("OPENAI_GENERIC").performClick()
        composeRule.onNodeWithText("MNN").performScrollTo().performClick()
        composeRule.onNodeWithText("Mnn model download").performScrollTo().performClick()
        waitUntil { composeRule.onAllNodes(hasText("tiny-mnn")).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("Mnn start download").performClick()
        // Completion is checked in the manager first, then in the screen's label.
        waitUntil { manager.isModelDownloaded("tiny-mnn") }
        waitUntil { composeRule.onAllNodes(hasText("Mnn downloaded")).fetchSemanticsNodes().isNotEmpty() }
        server.stop()
    }

    // Generate with AI opens the persona chat; the stand-in model's (echoed) reply names the card.
    @Test
    fun personaCardGenerationMakesACardFromTheModelsReply() {
        val server = StandInChatServer().apply { start() }
        // The default config is pointed at the local chat server, so the persona chat's request
        // goes there.
        runBlocking { ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model") }
        open("Character cards")
        composeRule.onNodeWithText("Generate with AI").performClick()
        settle()
        composeRule.onNode(hasSetTextAction() and hasText("Describe character hint")).performTextInput("<name>Dora</name>")
        composeRule.onNode(hasContentDescription("Send") and hasClickAction()).performClick()
        // Success is read from the stored cards, not from the screen.
        waitUntil { runBlocking { CharacterCardManager.getInstance(context).getAllCharacterCards() }.any { it.name == "Dora" } }
        server.stop()
    }

    // The custom emoji screen opens (its AndroidViewModel comes from the route's factory) and adds a picked image.
    @Test
    fun customEmojiScreenOpensAndAddsAPickedEmoji() {
        val emojis = CustomEmojiPreferences.getInstance(context).customEmojisFlow
        // The count taken before the screen opens is the baseline for the one added emoji.
        val before = runBlocking { emojis.first().size }
        open("Custom emoji")
        val picked = File(context.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        composeRule.onNodeWithContentDescription("Add emoji").performClick()
        val shadow = shadowOf(composeRule.activity)
        // Clicking Add emoji starts an activity for a result. The shadow answers that same intent
        // with RESULT_OK and the picked file's URI.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitUntil { runBlocking { emojis.first().size } == before + 1 }
    }
}
