/*
 * Checks that OperitTheme follows saved theme settings while it runs. The content copies
 * MaterialTheme's primary and background colours into local vars on every composition. The test
 * saves a custom primary with dark mode, waits for that primary and checks that the background
 * changed. It then turns custom colours off and checks that the primary changes while the stored
 * colour is kept.
 */
package com.ai.assistance.operit.ui.theme

import android.content.Context
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OperitThemeTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun savedCustomColoursAndDarkModeReachTheRunningTheme() {
        var primary = Color.Unspecified
        var background = Color.Unspecified
        rule.setContent {
            OperitTheme {
                primary = MaterialTheme.colorScheme.primary
                background = MaterialTheme.colorScheme.background
            }
        }
        rule.waitForIdle()
        // Taken before any settings are saved, to compare against after the switch to dark mode.
        val lightBackground = background
        val prefs = UserPreferencesManager.getInstance(ApplicationProvider.getApplicationContext<Context>())
        // useSystemTheme is false so that themeMode dark decides. 0xFF112233.toInt() is the opaque
        // ARGB value as an Int, the same form toArgb returns.
        runBlocking { prefs.saveThemeSettings(primaryColor = 0xFF112233.toInt(), useCustomColors = true, useSystemTheme = false, themeMode = "dark") }
        rule.waitUntil(5_000) { primary.toArgb() == 0xFF112233.toInt() }
        assert(background != lightBackground)

        // Colours are kept but no longer used once custom colours are off.
        runBlocking { prefs.saveThemeSettings(useCustomColors = false) }
        rule.waitUntil(5_000) { primary.toArgb() != 0xFF112233.toInt() }
        // The stored custom primary is read straight from the preference flow.
        assertEquals(0xFF112233.toInt(), runBlocking { prefs.customPrimaryColor.first() })
    }
}
