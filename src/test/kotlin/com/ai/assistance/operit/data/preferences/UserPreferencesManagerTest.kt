/*
 * Tests UserPreferencesManager by writing through one instance and reading through new ones, which
 * proves values are persisted in userPreferencesDataStore. The store is cleared before and after
 * every test. Because of that, the defaults checked here (long-paste conversion on, padding 16,
 * spacing 0, active memory space "default") are not hidden by earlier writes. The cases cover
 * theme snapshots per character card, layout reset, language and accessibility, memory spaces, and
 * the one-time migration of legacy preference profiles into memory spaces.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.PreferenceProfile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPreferencesManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    @After
    fun clearStore() = runBlocking<Unit> { context.userPreferencesDataStore.edit { it.clear() } }

    @Test
    fun themeSettingsSurviveANewInstance() = runTest {
        // The Int colour 0x112233 must read back unchanged from the customPrimaryColor flow.
        UserPreferencesManager(context).saveThemeSettings(chatStyle = "bubble", primaryColor = 0x112233, statusBarHidden = true)
        val fresh = UserPreferencesManager(context)
        assertEquals("bubble", fresh.chatStyle.first())
        assertEquals(0x112233, fresh.customPrimaryColor.first())
        assertTrue(fresh.statusBarHidden.first())
    }

    @Test
    fun cardThemeIsACopyAndAvatarFallsBackToGlobal() = runTest {
        val manager = UserPreferencesManager(context)
        manager.saveThemeSettings(themeMode = "dark", customAiAvatarUri = "content://ai")
        // The card snapshot is taken while the theme is dark. The later switch to light changes
        // only the global theme, so card1 keeps its copied dark value.
        manager.saveCurrentThemeToCharacterCard("card1")
        manager.saveThemeSettings(themeMode = "light")
        val fresh = UserPreferencesManager(context)
        assertEquals("dark", fresh.observeThemePreferenceSnapshot("card1").first().values["theme_mode"])
        assertEquals("light", fresh.observeThemePreferenceSnapshot().first().values["theme_mode"])
        // A card id with no saved avatar, "other", is expected to fall back to the global AI
        // avatar URI.
        assertEquals("content://ai", fresh.getAiAvatarForCharacterCardFlow("other").first())
    }

    @Test
    fun layoutSpacingSavesAndResets() = runTest {
        val manager = UserPreferencesManager(context)
        manager.saveChatAreaHorizontalPadding(24f)
        manager.saveAiMarkdownLetterSpacing(0.5f)
        assertEquals(24f, UserPreferencesManager(context).chatAreaHorizontalPadding.first())
        assertEquals(0.5f, UserPreferencesManager(context).aiMarkdownLetterSpacing.first())
        // resetLayoutSettings must restore padding 16 and letter spacing 0 for new instances.
        manager.resetLayoutSettings()
        assertEquals(16f, UserPreferencesManager(context).chatAreaHorizontalPadding.first())
        assertEquals(0f, UserPreferencesManager(context).aiMarkdownLetterSpacing.first())
    }

    @Test
    fun longPasteSettingsSurviveANewInstance() = runTest {
        val manager = UserPreferencesManager(context)
        // On a cleared store, converting long pasted text to a file is on by default.
        assertTrue(manager.convertLongPastedTextToFile.first())
        manager.saveConvertLongPastedTextToFile(false)
        manager.saveLongPastedTextFileThreshold(5000)
        val fresh = UserPreferencesManager(context)
        assertFalse(fresh.convertLongPastedTextToFile.first())
        assertEquals(5000, fresh.longPastedTextFileThreshold.first())
    }

    @Test
    fun languageAccessibilityAndIdentity() = runTest {
        val manager = UserPreferencesManager(context)
        manager.saveAppLanguage("en")
        manager.saveUiAccessibilityMode(true)
        manager.saveSoftwareIdentity("custom_ai")
        val fresh = UserPreferencesManager(context)
        // getCurrentLanguage and isAccessibilityModeEnabled read the saved values without going
        // through a flow.
        assertEquals("en", fresh.getCurrentLanguage())
        assertTrue(fresh.isAccessibilityModeEnabled())
        assertEquals("custom_ai", fresh.softwareIdentity.first())
    }

    @Test
    fun memorySpacesCreateActivateDelete() = runTest {
        val manager = UserPreferencesManager(context)
        // createMemorySpace returns the new space's id, which is then made active.
        val id = manager.createMemorySpace("Work")
        manager.setActiveMemorySpace(id)
        val fresh = UserPreferencesManager(context)
        assertEquals("Work", fresh.getMemorySpaceFlow(id).first().name)
        assertEquals(id, fresh.activeMemorySpaceIdFlow.first())
        // Deleting the active space must make "default" active again and remove the id from the
        // list.
        fresh.deleteMemorySpace(id)
        assertEquals("default", UserPreferencesManager(context).activeMemorySpaceIdFlow.first())
        assertFalse(id in UserPreferencesManager(context).memorySpaceListFlow.first())
    }

    @Test
    fun legacyProfilesMigrateOnceToMemorySpaces() = runTest {
        val manager = UserPreferencesManager(context)
        // Sets up the legacy state: a profile "p1", made active, plus a locked "gender" category.
        manager.updateProfile(PreferenceProfile(id = "p1", name = "Home"))
        manager.setActiveProfile("p1")
        manager.setCategoryLocked("gender", true)
        // The first migration call returns true to show that it moved data.
        assertTrue(manager.migrateLegacyProfilesToMemorySpaces())
        val fresh = UserPreferencesManager(context)
        // The default space comes first, followed by the migrated profile under its same id.
        assertEquals(listOf("default", "p1"), fresh.memorySpaceListFlow.first())
        assertEquals("p1", fresh.activeMemorySpaceIdFlow.first())
        // The "gender" lock set before migration shows up as categoryThemeLocked on the migrated
        // space. The legacy lock status for "gender" reads false afterwards.
        assertTrue(fresh.getMemorySpaceFlow("p1").first().categoryThemeLocked)
        assertFalse(fresh.categoryLockStatusFlow.first().getValue("gender"))
        // A second call returns false, so the migration runs only once.
        assertFalse(fresh.migrateLegacyProfilesToMemorySpaces())
    }
}
