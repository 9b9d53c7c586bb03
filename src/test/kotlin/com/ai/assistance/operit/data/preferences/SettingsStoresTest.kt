/*
 * Round-trip tests for several preference stores: each test writes through one manager and then
 * builds a new instance on the same application context, so the assertions only pass if values
 * reach storage rather than staying in the writer's memory. Several tests also check defaults
 * after a reset, input that is normalised, and calls that must throw, using
 * runCatching(...).isFailure. The wake-word test also writes a raw preferences file for a separate
 * versioned store declared at top level. It then reads that store to see the schema migration run
 * on first open.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.PreferencesFileSerializer
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.ApiProviderType
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.CharacterGroupCard
import com.ai.assistance.operit.data.model.CustomEmoji
import com.ai.assistance.operit.data.model.GroupMemberConfig
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Top-level delegate on Context, so every access in the process goes through one store for the
 * file name wake_migration_test. Schema version 1 and WakeWordPreferences.schemaMigration are
 * passed in, and the migration test relies on both when it opens an older file.
 */
private val Context.wakeMigrationTestStore by
        versionedPreferencesDataStore("wake_migration_test", 1) { WakeWordPreferences.schemaMigration(it) }

/** Each store: save through its manager, read back through a new instance. */
@RunWith(RobolectricTestRunner::class)
class SettingsStoresTest {
    /**
     * Every manager below gets this same context, which is why a new instance can see what an
     * earlier instance wrote.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun displaySettingsSaveAndReset() = runTest {
        // Named arguments set just these three display settings in one call.
        DisplayPreferencesManager(context).saveDisplaySettings(globalUserName = "Ann", screenshotQuality = 60, showFpsCounter = true)
        val fresh = DisplayPreferencesManager(context)
        assertEquals("Ann", fresh.globalUserName.first())
        assertEquals(60, fresh.screenshotQualityFlow.first())
        assertTrue(fresh.showFpsCounter.first())
        // The reset is done through the second instance, and a third instance checks it, so the
        // reset must also be persisted.
        fresh.resetDisplaySettings()
        val reset = DisplayPreferencesManager(context)
        // After the reset the defaults are expected: no user name (null), screenshot quality 90
        // and the FPS counter off.
        assertNull(reset.globalUserName.first())
        assertEquals(90, reset.screenshotQualityFlow.first())
        assertFalse(reset.showFpsCounter.first())
    }

    @Test
    fun modelConfigEditsThroughTransforms() = runTest {
        val manager = ModelConfigManager(context)
        val id = manager.createConfig("Local")
        // Positional arguments follow the manager's parameter order. Both tool-call flags are
        // passed as true, yet the assertions below expect them to read back false, so the stored
        // config is expected not to keep them as given.
        manager.updateApiSettingsFull(
            id, "k", "http://localhost:8080", "m", ApiProviderType.MNN, 1, 2, 3, 4,
            true, false, false, false, enableToolCall = true, strictToolCall = true
        )
        manager.updateContextSettings(id, 32f, 64f, true)
        manager.updateCustomParameters(id, "[]")
        // getModelConfig returns a nullable config, and the !! makes an unknown id fail the test
        // at this point.
        val config = ModelConfigManager(context).getModelConfig(id)!!
        assertTrue(id in ModelConfigManager(context).configListFlow.first())
        assertEquals("http://localhost:8080", config.apiEndpoint)
        assertFalse(config.enableToolCall)
        assertFalse(config.strictToolCall)
        assertEquals(32f, config.contextLength)
        // Saving the custom parameters "[]" is expected to leave enableCustomParameters false.
        assertFalse(config.enableCustomParameters)
        // The export holds every stored config, so importing it into a new instance should only
        // update existing ids. None should be new and none skipped; updated is checked with >= 1
        // because the export is not limited to the config created here.
        val (imported, updated, skipped) = ModelConfigManager(context).importConfigs(manager.exportAllConfigs())
        assertEquals(0, imported)
        assertTrue(updated >= 1)
        assertEquals(0, skipped)
    }

    @Test
    fun characterCardsAndGroups() = runTest {
        val cards = CharacterCardManager(context)
        // Before any card is selected, the active id is the default card's id.
        assertEquals(CharacterCardManager.DEFAULT_CHARACTER_CARD_ID, cards.activeCharacterCardIdFlow.first())
        // The card is created with an empty id and the returned id is used from then on. The
        // invalid binding mode "bogus" is expected to come back as FOLLOW_GLOBAL.
        val id = cards.createCharacterCard(CharacterCard(id = "", name = "Ada", chatModelBindingMode = "bogus"))
        cards.setActiveCharacterCard(id)
        val fresh = CharacterCardManager(context)
        val card = fresh.getCharacterCard(id)
        assertEquals("Ada", card.name)
        assertEquals("FOLLOW_GLOBAL", card.chatModelBindingMode)
        assertEquals(id, fresh.activeCharacterCardIdFlow.first())
        // The default card is still listed next to the new one.
        assertTrue(fresh.getAllCharacterCards().any { it.isDefault })

        val groups = CharacterGroupCardManager(context)
        // Members are given as b then a, and the read-back below expects that order to be kept,
        // not sorted by id.
        val groupId = groups.createCharacterGroupCard(
            CharacterGroupCard(id = "", name = "Team", members = listOf(GroupMemberConfig("b", 5), GroupMemberConfig("a", 1)))
        )
        groups.setActiveGroup(groupId)
        val freshGroups = CharacterGroupCardManager(context)
        assertEquals(listOf("b", "a"), freshGroups.getCharacterGroupCard(groupId)!!.members.map { it.characterCardId })
        // Deleting the active group must return true, and a new instance must then report no
        // active group (null).
        assertTrue(freshGroups.deleteCharacterGroupCard(groupId))
        assertNull(CharacterGroupCardManager(context).activeGroupIdFlow.first())
    }

    @Test
    fun customEmojiLibrary() = runTest {
        val emojis = CustomEmojiPreferences(context)
        emojis.addCustomEmoji(CustomEmoji(id = "e1", emotionCategory = "cats", fileName = "cat.png"))
        val fresh = CustomEmojiPreferences(context)
        // getEmojisForCategory returns a flow, so first() takes the emojis currently stored for
        // "cats".
        assertEquals(listOf("e1"), fresh.getEmojisForCategory("cats").first().map { it.id })
        val categories = fresh.allCategoriesFlow.first()
        // All categories are the built-in emotions followed by the custom category, in that order,
        // while customCategoriesFlow holds only the custom one.
        assertEquals(CustomEmojiPreferences.BUILTIN_EMOTIONS + "cats", categories)
        assertEquals(listOf("cats"), fresh.customCategoriesFlow.first())
    }

    @Test
    fun gitHubLoginState() = runTest {
        // Saves the token, its type and a user, and a new instance must then report logged in with
        // that login.
        GitHubAuthPreferences(context).saveAuthInfo("tok", "bearer", GitHubUser(1, "octo"), expiresIn = 3600)
        val fresh = GitHubAuthPreferences(context)
        assertTrue(fresh.isLoggedInFlow.first())
        assertEquals("octo", fresh.userInfoFlow.first()?.login)
        // The header joins the token type, a space and the token: "bearer" + " " + "tok" gives
        // "bearer tok".
        assertEquals("bearer tok", fresh.getAuthorizationHeader())
        // The token was saved with expiresIn 3600 just before this check, so it must not count as
        // expired.
        assertFalse(fresh.isTokenExpired())
        fresh.logout()
        // logout must also be persisted: a new instance reports logged out.
        assertFalse(GitHubAuthPreferences(context).isLoggedInFlow.first())
    }

    @Test
    fun wakeWordSettingsAndVersionZeroMigration() = runTest {
        val wake = WakeWordPreferences(context)
        wake.saveAutoNewChatGroup("Voice")
        // One auto-attach item; the read-back checks its keywords field, "look".
        wake.saveVoiceAutoAttachItems(listOf(WakeWordPreferences.VoiceAutoAttachItem("1", "screen", true, "look")))
        wake.saveWakeRecognitionMode(WakeWordPreferences.WakeRecognitionMode.PERSONAL_TEMPLATE)
        val fresh = WakeWordPreferences(context)
        assertEquals("Voice", fresh.autoNewChatGroupFlow.first())
        assertEquals("look", fresh.voiceAutoAttachItemsFlow.first().single().keywords)
        assertEquals(WakeWordPreferences.WakeRecognitionMode.PERSONAL_TEMPLATE, fresh.wakeRecognitionModeFlow.first())

        // A version 0 file with an upper-case mode is normalised on first open.
        val file = File(context.filesDir, "datastore/wake_migration_test.preferences_pb")
        // mkdirs because the datastore directory may not exist yet when nothing has opened a store
        // there.
        file.parentFile!!.mkdirs()
        file.outputStream().use {
            // Only the mode key is written, with no PREFERENCES_SCHEMA_VERSION entry. After the
            // first read, that entry is expected to be 1 and the mode lower-cased from "STT" to
            // "stt".
            PreferencesFileSerializer.writeTo(mutablePreferencesOf(WakeWordPreferences.KEY_WAKE_RECOGNITION_MODE to "STT"), it)
        }
        // The first read of the delegate's data opens the file written above and runs the
        // migration before it emits.
        val migrated = context.wakeMigrationTestStore.data.first()
        assertEquals("stt", migrated[WakeWordPreferences.KEY_WAKE_RECOGNITION_MODE])
        assertEquals(1, migrated[PREFERENCES_SCHEMA_VERSION])
    }

    @Test
    fun speechSettingsAndProfiles() = runTest {
        SpeechServicesPreferences(context).saveTtsSettings(pitch = 1.3f)
        assertEquals(1.3f, SpeechServicesPreferences(context).ttsPitchFlow.first())

        val profiles = SpeechServiceProfilesPreferences(context)
        // single() requires exactly one TTS profile at the start, and the next line requires it to
        // be the current one.
        val base = profiles.ttsProfilesFlow.first().single()
        assertEquals(base.id, profiles.currentTtsProfileIdFlow.first())
        // The new profile is created from the base one, then renamed and made current, so the base
        // profile is no longer current.
        val created = profiles.createTtsProfile("Second", base)
        profiles.updateTtsProfile(created.copy(name = "Renamed"))
        profiles.selectTtsProfile(created.id)
        val fresh = SpeechServiceProfilesPreferences(context)
        assertEquals("Renamed", fresh.ttsProfilesFlow.first().first { it.id == created.id }.name)
        assertEquals(created.id, fresh.currentTtsProfileIdFlow.first())
        // Deleting the current profile is expected to throw, and runCatching turns the throw into
        // a failure result.
        assertTrue(runCatching { fresh.deleteTtsProfile(created.id) }.isFailure)
        // The base profile is not current any more, so it can be deleted, leaving only the created
        // profile.
        fresh.deleteTtsProfile(base.id)
        assertEquals(listOf(created.id), SpeechServiceProfilesPreferences(context).ttsProfilesFlow.first().map { it.id })
    }

    @Test
    fun externalHttpApiConfig() = runTest {
        val prefs = ExternalHttpApiPreferences(context)
        prefs.saveEnabled(true)
        prefs.savePort(9000)
        // regenerateBearerToken returns the new token, so the whole config can be compared with
        // data-class equality.
        val token = prefs.regenerateBearerToken()
        assertEquals(ExternalHttpApiConfig(true, 9000, token), ExternalHttpApiPreferences(context).getConfig())
        // 70000 is above the largest TCP port, 65535, so savePort is expected to throw.
        assertTrue(runCatching { prefs.savePort(70000) }.isFailure)
    }
}
