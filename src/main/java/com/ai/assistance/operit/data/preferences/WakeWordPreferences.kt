package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** Wake word and voice-call assistant settings on the versioned "wake_word_preferences" store. */
class WakeWordPreferences(context: Context) {
    private val dataStore = context.applicationContext.wakeWordPreferencesDataStore
    val json = Json { ignoreUnknownKeys = true }

    enum class WakeRecognitionMode { STT, PERSONAL_TEMPLATE }

    /** One voice-enrolled wake sample (its feature vector). */
    @Serializable
    data class PersonalWakeTemplate(val features: List<Float>)

    /** Content attached automatically to a voice message when one of its keywords is heard. */
    @Serializable
    data class VoiceAutoAttachItem(
        val id: String,
        val type: String,
        val enabled: Boolean = true,
        val keywords: String = ""
    )

    companion object {
        val KEY_WAKE_PHRASE = stringPreferencesKey("wake_phrase")
        val KEY_WAKE_PHRASE_REGEX_ENABLED = booleanPreferencesKey("wake_phrase_regex_enabled")
        val KEY_WAKE_RECOGNITION_MODE = stringPreferencesKey("wake_recognition_mode")
        val KEY_PERSONAL_WAKE_TEMPLATES_JSON = stringPreferencesKey("personal_wake_templates_json")
        val KEY_WAKE_GREETING_ENABLED = booleanPreferencesKey("wake_greeting_enabled")
        val KEY_WAKE_GREETING_TEXT = stringPreferencesKey("wake_greeting_text")
        val KEY_WAKE_CREATE_NEW_CHAT_ON_WAKE_ENABLED = booleanPreferencesKey("wake_create_new_chat_on_wake_enabled")
        val KEY_AUTO_NEW_CHAT_GROUP = stringPreferencesKey("auto_new_chat_group")
        val KEY_ALWAYS_LISTENING_ENABLED = booleanPreferencesKey("always_listening_enabled")
        val KEY_VOICE_AUTO_ATTACH_ENABLED = booleanPreferencesKey("voice_auto_attach_enabled")
        val KEY_VOICE_AUTO_ATTACH_ITEMS_JSON = stringPreferencesKey("voice_auto_attach_items_json")
        val KEY_VOICE_CALL_INACTIVITY_TIMEOUT_SECONDS = intPreferencesKey("voice_call_inactivity_timeout_seconds")

        const val DEFAULT_WAKE_PHRASE = "Hey assistant"
        const val DEFAULT_WAKE_GREETING_TEXT = "I'm here"
        const val DEFAULT_AUTO_NEW_CHAT_GROUP = "Voice"

        /** The store's schema steps (see WakeWordPreferencesSchemaMigration.kt). */
        fun schemaMigration(context: Context): PreferencesSchemaMigration {
            val step = com.ai.assistance.operit.data.preferences.schemaMigration(context)
            return object : PreferencesSchemaMigration {
                override suspend fun migrate(version: Int, preferences: MutablePreferences) = step(version, preferences)

                override suspend fun cleanUp() {}
            }
        }

        /** Version 0 → 1: recognition modes were stored in upper case; unknown ones are dropped. */
        fun migratePreferencesFromVersionZero(context: Context, preferences: MutablePreferences) {
            val mode = preferences[KEY_WAKE_RECOGNITION_MODE] ?: return
            val normalized = mode.trim().lowercase()
            if (normalized == "stt" || normalized == "personal_template") {
                preferences[KEY_WAKE_RECOGNITION_MODE] = normalized
            } else {
                preferences.remove(KEY_WAKE_RECOGNITION_MODE)
            }
        }
    }

    val wakePhraseFlow: Flow<String> = FlowMap2(dataStore.data)
    val wakePhraseRegexEnabledFlow: Flow<Boolean> = FlowMap3(dataStore.data)
    val wakeRecognitionModeFlow: Flow<WakeRecognitionMode> = FlowMap4(dataStore.data)
    val personalWakeTemplatesFlow: Flow<List<PersonalWakeTemplate>> = FlowMap5(dataStore.data, this)
    val voiceAutoAttachItemsFlow: Flow<List<VoiceAutoAttachItem>> = FlowMap12(dataStore.data, this)
    val wakeGreetingEnabledFlow: Flow<Boolean> = WakeGreetingEnabledFlow(dataStore.data)
    val wakeGreetingTextFlow: Flow<String> = WakeGreetingTextFlow(dataStore.data)
    val wakeCreateNewChatOnWakeEnabledFlow: Flow<Boolean> = CreateNewChatOnWakeFlow(dataStore.data)
    val voiceCallInactivityTimeoutSecondsFlow: Flow<Int> = InactivityTimeoutSecondsFlow(dataStore.data)
    val autoNewChatGroupFlow: Flow<String> = dataStore.data.map { it[KEY_AUTO_NEW_CHAT_GROUP] ?: "" }
    val alwaysListeningEnabledFlow: Flow<Boolean> = dataStore.data.map { it[KEY_ALWAYS_LISTENING_ENABLED] ?: false }
    val voiceAutoAttachEnabledFlow: Flow<Boolean> = dataStore.data.map { it[KEY_VOICE_AUTO_ATTACH_ENABLED] ?: false }

    // The edit blocks are top-level builders of the same names; they are called by their
    // qualified names, since an unqualified call here would resolve to these members.
    suspend fun saveWakePhrase(phrase: String) {
        dataStore.edit(com.ai.assistance.operit.data.preferences.saveWakePhrase(phrase))
    }

    suspend fun saveWakePhraseRegexEnabled(enabled: Boolean) {
        dataStore.edit { it[KEY_WAKE_PHRASE_REGEX_ENABLED] = enabled }
    }

    suspend fun saveWakeRecognitionMode(mode: WakeRecognitionMode) {
        dataStore.edit { it[KEY_WAKE_RECOGNITION_MODE] = mode.name.lowercase() }
    }

    suspend fun savePersonalWakeTemplates(templates: List<PersonalWakeTemplate>) {
        dataStore.edit(
            com.ai.assistance.operit.data.preferences.savePersonalWakeTemplates(
                json.encodeToString(ListSerializer(PersonalWakeTemplate.serializer()), templates)
            )
        )
    }

    suspend fun saveWakeGreetingEnabled(enabled: Boolean) {
        dataStore.edit(com.ai.assistance.operit.data.preferences.saveWakeGreetingEnabled(enabled))
    }

    suspend fun saveWakeGreetingText(text: String) {
        dataStore.edit(com.ai.assistance.operit.data.preferences.saveWakeGreetingText(text))
    }

    suspend fun saveWakeCreateNewChatOnWakeEnabled(enabled: Boolean) {
        dataStore.edit(com.ai.assistance.operit.data.preferences.saveWakeCreateNewChatOnWakeEnabled(enabled))
    }

    suspend fun saveAutoNewChatGroup(group: String) {
        dataStore.edit(com.ai.assistance.operit.data.preferences.saveAutoNewChatGroup(group))
    }

    suspend fun saveAlwaysListeningEnabled(enabled: Boolean) {
        dataStore.edit(com.ai.assistance.operit.data.preferences.saveAlwaysListeningEnabled(enabled))
    }

    suspend fun saveVoiceAutoAttachEnabled(enabled: Boolean) {
        dataStore.edit(com.ai.assistance.operit.data.preferences.saveVoiceAutoAttachEnabled(enabled))
    }

    suspend fun saveVoiceAutoAttachItems(items: List<VoiceAutoAttachItem>) {
        dataStore.edit(
            com.ai.assistance.operit.data.preferences.saveVoiceAutoAttachItems(
                json.encodeToString(ListSerializer(VoiceAutoAttachItem.serializer()), items)
            )
        )
    }

    suspend fun saveVoiceCallInactivityTimeoutSeconds(seconds: Int) {
        dataStore.edit(com.ai.assistance.operit.data.preferences.saveVoiceCallInactivityTimeoutSeconds(seconds))
    }
}
