/*
 * Tests ApiPreferences on the app's preferences DataStore, which is cleared before each test.
 * Values are saved through one instance and read through a new one, so each check shows what was
 * stored rather than what one object holds. The tests cover behaviour switches, feature flags,
 * truncation limits with their reset, ordered and keyed collections, and per provider-model token
 * counters.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiPreferencesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun clearStore() = runBlocking<Unit> { context.dataStore.edit { it.clear() } }

    @Test
    fun behaviourSwitchesAndFeatureToggles() = runTest {
        val prefs = ApiPreferences(context)
        // With the store cleared, keep-screen-on defaults to true.
        assertTrue(prefs.keepScreenOnFlow.first())
        prefs.saveKeepScreenOn(false)
        prefs.saveCustomSystemPromptTemplate("You are {name}")
        // The feature is saved as " Web " but read below as "web", so names are matched after
        // trimming and without regard to case.
        ApiPreferences.setFeatureEnabled(context, " Web ", true)
        val fresh = ApiPreferences(context)
        assertFalse(fresh.keepScreenOnFlow.first())
        assertEquals("You are {name}", fresh.customSystemPromptTemplateFlow.first())
        assertTrue(ApiPreferences.isFeatureEnabled(context, "web", false))
        // A feature never set returns the default passed in, false here.
        assertFalse(ApiPreferences.isFeatureEnabled(context, "other", false))
    }

    @Test
    fun truncationSettingsSaveAndResetWithoutArgument() = runTest {
        val prefs = ApiPreferences(context)
        // The first argument is the maximum file size; 64000 is read back from a new instance
        // below.
        prefs.saveTruncationSettings(64000, 300, 9000)
        prefs.saveMaxMediaHistoryUserTurns(4)
        assertEquals(64000, ApiPreferences(context).maxFileSizeBytesFlow.first())
        assertEquals(4, ApiPreferences(context).maxMediaHistoryUserTurnsFlow.first())
        // Reset takes no argument and restores the defaults 32000 for file size and 200 for part
        // size, and also puts the media history turns back to 1.
        prefs.resetTruncationSettings()
        val fresh = ApiPreferences(context)
        assertEquals(32000, fresh.maxFileSizeBytesFlow.first())
        assertEquals(200, fresh.partSizeFlow.first())
        assertEquals(1, fresh.maxMediaHistoryUserTurnsFlow.first())
    }

    @Test
    fun ordersVisibilityAndBookmarksSortedByName() = runTest {
        val prefs = ApiPreferences(context)
        prefs.savePluginOrder(listOf("b", "a"))
        prefs.saveToolPromptVisibilityMap(mapOf("read_file" to false))
        prefs.addSafBookmark("content://2", "zeta")
        prefs.addSafBookmark("content://1", "Alpha")
        prefs.addSafBookmark("content://2", "beta")
        val fresh = ApiPreferences(context)
        assertEquals(listOf("b", "a"), fresh.pluginOrderFlow.first())
        assertEquals(mapOf("read_file" to false), fresh.toolPromptVisibilityFlow.first())
        // Bookmarks are keyed by uri and come back sorted by name: "Alpha" before "beta", with
        // "zeta" gone.
        assertEquals(listOf("Alpha", "beta"), fresh.safBookmarksFlow.first().map { it.name })
    }

    @Test
    fun tokenCountersPerProviderModel() = runTest {
        val prefs = ApiPreferences(context)
        prefs.updateTokensForProviderModel("OPENAI:gpt-4o", 100, 20, 5)
        // Counts add up per key: 100+1 = 101 input and 20+1 = 21 output, while the third value
        // stays 5 when the second call leaves it out.
        prefs.updateTokensForProviderModel("OPENAI:gpt-4o", 1, 1)
        prefs.setModelInputPrice("OPENAI:gpt-4o", 2.5)
        val fresh = ApiPreferences(context)
        assertEquals(Triple(101, 21, 5), fresh.tokenUsageFlow.first()["OPENAI:gpt-4o"])
        // Each update call counts as one request, so two calls give 2.
        assertEquals(2, fresh.getRequestCountForProviderModel("OPENAI:gpt-4o").first())
        // The first part of the price pair is the input price just set, compared with a delta of
        // 0.0.
        assertEquals(2.5, fresh.getModelPricesFlow("OPENAI:gpt-4o").first().first, 0.0)
        fresh.resetAllProviderModelTokenCounts()
        assertTrue(ApiPreferences(context).tokenUsageFlow.first().isEmpty())
    }

    @Test
    fun defaultKeyComesThroughDecodeApiKey() {
        // getDefaultApiKey is expected to equal a freshly built DefaultApiKeyProvider().
        assertEquals(DefaultApiKeyProvider(), ApiPreferences.getDefaultApiKey())
    }
}
