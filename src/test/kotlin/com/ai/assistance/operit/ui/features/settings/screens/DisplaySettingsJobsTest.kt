/*
 * Checks display and truncation settings helpers by calling them directly and reading the stored
 * values back. Display values come from the DataStore preferences of DisplayPreferencesManager
 * through stored, or from its flows. Truncation values come from ApiPreferences flows. Helpers
 * that launch work on the IO scope are awaited by polling under a timeout, because they return
 * before their values are written.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import com.ai.assistance.operit.services.floating.StatusIndicatorStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DisplaySettingsJobsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val display = DisplayPreferencesManager.getInstance(context)
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Reads one key from the first emission of the preferences flow. It is null when the key was
     * never written.
     */
    private fun <T> stored(key: androidx.datastore.preferences.core.Preferences.Key<T>): T? = runBlocking { display.preferencesFlow.first()[key] }

    @Test
    fun displaySwitchesAndTheirOtherNamesLandInOneSetOfKeys() = runBlocking {
        // The option-3 switch writes KEY_SHOW_MODEL_INPUT_TOKENS, and saveDisplaySettings writes
        // the user name, screenshot format and scale under their own keys.
        saveDisplaySettingOption3(display, true)
        display.saveDisplaySettings(userName = "Ann", imageFormat = "JPG", scalePercent = 70, ThinkingGuidanceEnabled = true)
        assertEquals(true, stored(DisplayPreferencesManager.KEY_SHOW_MODEL_INPUT_TOKENS))
        assertEquals("Ann", display.globalUserName.first())
        assertEquals("JPG", stored(DisplayPreferencesManager.KEY_SCREENSHOT_FORMAT))
        assertEquals(70, stored(DisplayPreferencesManager.KEY_SCREENSHOT_SCALE_PERCENT))
        saveDisplayFormatPng(display)
        assertEquals("PNG", stored(DisplayPreferencesManager.KEY_SCREENSHOT_FORMAT))
        // The delay helper stores 10000 under KEY_CAPTURE_DELAY_MS.
        saveDisplayDelayFour(display)
        assertEquals(10000, stored(DisplayPreferencesManager.KEY_CAPTURE_DELAY_MS))
    }

    // Picking the top-bar status indicator stores it where the automation overlay reads it.
    @Test
    fun topBarStatusIndicatorStyleIsStoredForTheOverlay() {
        val style = mutableStateOf(StatusIndicatorStyle.FULLSCREEN_RAINBOW)
        val saved = mutableStateOf(false)
        // The action changes the style from FULLSCREEN_RAINBOW to TOP_BAR and sets saved.
        // StatusIndicatorStyle.read then returns TOP_BAR from the same preferences.
        SelectTopBarStyleAction(StatusIndicatorStyle.prefs(context), style, saved)()
        assertEquals(StatusIndicatorStyle.TOP_BAR, style.value)
        assertTrue(saved.value)
        assertEquals(StatusIndicatorStyle.TOP_BAR, StatusIndicatorStyle.read(context))
    }

    @Test
    fun truncationLimitsAreValidatedSavedAndReset() = runBlocking {
        val api = ApiPreferences.getInstance(context)
        val inputs = List(5) { mutableStateOf("") }
        val error = mutableStateOf(false)
        val message = mutableStateOf("")
        val saved = mutableStateOf(false)
        // The five labels pair with the five inputs in order: File, Part, Text, Images, Media.
        fun save() = saveAllSettings(scope, "File", "Part", "Text", "Images", "Media", inputs[0], context, message,
            inputs[1], inputs[2], inputs[3], inputs[4], error, api, saved)

        // Media is -1, so validation stops there: the error flag is set, the message starts with
        // the Media label, and nothing is saved.
        listOf("64", "300", "8", "0", "-1").forEachIndexed { i, v -> inputs[i].value = v }
        save()
        assertTrue(error.value)
        assertTrue(message.value, message.value.startsWith("Media"))
        assertFalse(saved.value)

        // With Media at 3 the save goes through. File 64 is stored as 64000 bytes, Part stays 300,
        // and Text 8 becomes 8000.
        inputs[4].value = "3"
        save()
        // The save runs on the IO scope, so the test waits for the Media value to reach the flow.
        withTimeout(5_000) { api.maxMediaHistoryUserTurnsFlow.first { it == 3 } }
        assertEquals(64000, api.maxFileSizeBytesFlow.first())
        assertEquals(300, api.partSizeFlow.first())
        assertEquals(8000, api.maxTextResultLengthFlow.first())

        // Reset writes defaults back into the inputs asynchronously. Part becomes "200" and File
        // "32".
        ResetTruncationSettingsAction(scope, api, inputs[0], inputs[1], inputs[2], inputs[3], inputs[4], saved)()
        withTimeout(5_000) { while (inputs[1].value != "200") kotlinx.coroutines.delay(20) }
        assertEquals("32", inputs[0].value)
    }
}
