/*
 * Checks, from a launched MainActivity, three settings the chat reads: the global user name over
 * sent messages, turning a long paste into a text file attachment, and keeping the screen on. Each
 * test stores its settings through the same save helpers the settings screens use, then calls
 * launch, since launchAtStart is false. restoreSettings sets name display off with an empty name,
 * paste conversion on with a 3000 threshold, and keep-screen-on on.
 */
package com.ai.assistance.operit.ui.features.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.WindowManager
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.ui.features.settings.screens.saveConvertLongPastedTextToFile
import com.ai.assistance.operit.ui.features.settings.screens.saveLongPastedTextFileThreshold
import com.ai.assistance.operit.ui.features.settings.screens.saveUserNameDisplaySettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** User name on the user's messages, long paste to a file, keep screen on, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DisplayUserAndInputSettingsTest : ChatFromStartTestBase() {
    override val launchAtStart = false
    private val display get() = DisplayPreferencesManager.getInstance(context)
    private val userPreferences get() = UserPreferencesManager.getInstance(context)

    override fun restoreSettings() {
        runBlocking {
            display.saveDisplaySettings(showUserName = false, globalUserName = "")
            saveConvertLongPastedTextToFile(userPreferences, true)
            saveLongPastedTextFileThreshold(userPreferences, 3000f)
            ApiPreferences.getInstance(context).saveKeepScreenOn(true)
        }
    }

    /**
     * A 15-second polling wrapper, used for conditions that read the activity window rather than
     * the semantics tree.
     */
    private fun waitUntil(condition: () -> Boolean) = composeRule.waitUntil(15_000, condition)

    @Test
    fun theGlobalUserNameHeadsASentMessageWhenShowUserNameIsOn() {
        runBlocking {
            display.saveDisplaySettings(showUserName = true)
            // The name is saved through the settings screen's helper, with a state holder like the
            // one that screen passes in.
            saveUserNameDisplaySettings(display, mutableStateOf("Ada Thirty-Seven"))
        }
        launch()
        send("hello from Ada")
        waitFor(hasText("Echo: hello from Ada"))
        // The name is waited for after the echo arrives, so it shows with the sent message.
        waitFor(hasText("Ada Thirty-Seven"))
    }

    @Test
    fun aPasteLongerThanTheThresholdBecomesATextFileAttachment() {
        runBlocking {
            saveConvertLongPastedTextToFile(userPreferences, true)
            // The threshold is 500; the paste below is 40 lines of 15 characters, 600 in all, so
            // it lies above it.
            saveLongPastedTextFileThreshold(userPreferences, 500f)
        }
        launch()
        val pasted = "pasted line 37\n".repeat(40)
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("t", pasted))
        // The input is clicked for focus before the paste action is sent to it.
        composeRule.onNodeWithTag("chat_input").performClick()
        composeRule.onNodeWithTag("chat_input").performSemanticsAction(SemanticsActions.PasteText)
        // The attachment shows a name that begins with pasted_text_.
        waitFor(hasText("pasted_text_", substring = true))
        // The newest file by lastModified is taken, in case earlier runs left other pasted_text_
        // files in attachments.
        val attached = java.io.File(context.cacheDir, "attachments").listFiles { f -> f.name.startsWith("pasted_text_") }!!
        assertEquals(pasted, attached.maxBy { it.lastModified() }.readText())
        // No node holds the pasted text, so it became a file and did not land in the input.
        assertEquals(0, composeRule.onAllNodes(hasText("pasted line 37", substring = true)).fetchSemanticsNodes().size)
    }

    @Test
    fun theWindowKeepsTheScreenOnWhileTheChatShowsWhenTheSettingIsOn() {
        runBlocking { ApiPreferences.getInstance(context).saveKeepScreenOn(true) }
        launch()
        // Each call reads the window flags through onActivity, so every poll sees the current
        // flags rather than a stale copy.
        val keepsScreenOn = {
            var flags = 0
            scenario!!.onActivity { flags = it.window.attributes.flags }
            flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        }
        waitUntil(keepsScreenOn)
        // The setting is switched off while the activity shows, and the flag must clear without a
        // relaunch.
        runBlocking { ApiPreferences.getInstance(context).saveKeepScreenOn(false) }
        waitUntil { !keepsScreenOn() }
    }
}
