/*
 * Keeps the waifu-mode chat settings in a preferences store of their own and reads them back as
 * one Snapshot. Reads go through snapshotFlow, which fills each absent key with its default, so an
 * empty store yields the same values as Snapshot(). Each save method writes one key in its own
 * edit. Collectors of snapshotFlow then receive a new Snapshot. getInstance hands out one shared
 * instance per process.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Declared once at top level because two DataStores open on the same "waifu_preferences" file in
 * one process make DataStore throw.
 */
private val Context.waifuDataStore: DataStore<Preferences> by preferencesDataStore(name = "waifu_preferences")

/** Waifu mode: replies shown character by character, merged sends, emoticons, selfies, own prompt. */
class WaifuPreferences private constructor(context: Context) {
    // The application context is kept so that the process-wide singleton holds no Activity alive.
    private val dataStore = context.applicationContext.waifuDataStore

    /** The stored settings at one moment, as saved into a character card. */
    @kotlinx.serialization.Serializable
    data class Snapshot(
        val enableWaifuMode: Boolean = false,
        val charDelay: Int = DEFAULT_CHAR_DELAY,
        val enableMergeSend: Boolean = false,
        val mergeSendDelayMs: Int = DEFAULT_MERGE_SEND_DELAY_MS,
        val enableEmoticons: Boolean = false,
        val enableSelfie: Boolean = false,
        val removePunctuation: Boolean = false,
        val customPrompt: String = ""
    )

    // Both the Snapshot field defaults and the fallbacks in snapshotFlow use these constants, so
    // the two cannot drift apart.
    companion object {
        const val DEFAULT_CHAR_DELAY = 500
        const val DEFAULT_MERGE_SEND_DELAY_MS = 3000
        /**
         * These key strings are the names stored on disk; renaming one makes its saved value read
         * as the default.
         */
        private val ENABLE_WAIFU_MODE = booleanPreferencesKey("enable_waifu_mode")
        private val WAIFU_CHAR_DELAY = intPreferencesKey("waifu_char_delay")
        private val WAIFU_ENABLE_MERGE_SEND = booleanPreferencesKey("waifu_enable_merge_send")
        private val WAIFU_MERGE_SEND_DELAY_MS = intPreferencesKey("waifu_merge_send_delay_ms")
        private val WAIFU_ENABLE_EMOTICONS = booleanPreferencesKey("waifu_enable_emoticons")
        private val WAIFU_ENABLE_SELFIE = booleanPreferencesKey("waifu_enable_selfie")
        private val WAIFU_REMOVE_PUNCTUATION = booleanPreferencesKey("waifu_remove_punctuation")
        private val WAIFU_CUSTOM_PROMPT = stringPreferencesKey("waifu_custom_prompt")

        /**
         * With double-checked locking, only the first caller's context builds the instance, and
         * later contexts are ignored.
         */
        @Volatile private var instance: WaifuPreferences? = null

        fun getInstance(context: Context): WaifuPreferences =
            instance ?: synchronized(this) { instance ?: WaifuPreferences(context).also { instance = it } }
    }

    val snapshotFlow: Flow<Snapshot> = dataStore.data.map { p ->
        Snapshot(
            enableWaifuMode = p[ENABLE_WAIFU_MODE] ?: false,
            charDelay = p[WAIFU_CHAR_DELAY] ?: DEFAULT_CHAR_DELAY,
            enableMergeSend = p[WAIFU_ENABLE_MERGE_SEND] ?: false,
            mergeSendDelayMs = p[WAIFU_MERGE_SEND_DELAY_MS] ?: DEFAULT_MERGE_SEND_DELAY_MS,
            enableEmoticons = p[WAIFU_ENABLE_EMOTICONS] ?: false,
            enableSelfie = p[WAIFU_ENABLE_SELFIE] ?: false,
            removePunctuation = p[WAIFU_REMOVE_PUNCTUATION] ?: false,
            customPrompt = p[WAIFU_CUSTOM_PROMPT] ?: ""
        )
    }

    // Returns the values stored at this moment; it suspends only until the store's first read has
    // finished.
    suspend fun getSnapshot(): Snapshot = snapshotFlow.first()

    // Each setting is written in a separate edit. A caller saving several settings gives no
    // atomicity, so a collector may see a Snapshot with only some of them applied.
    suspend fun saveEnableWaifuMode(enabled: Boolean) { dataStore.edit { it[ENABLE_WAIFU_MODE] = enabled } }
    suspend fun saveWaifuCharDelay(delay: Int) { dataStore.edit { it[WAIFU_CHAR_DELAY] = delay } }
    suspend fun saveWaifuEnableMergeSend(enabled: Boolean) { dataStore.edit { it[WAIFU_ENABLE_MERGE_SEND] = enabled } }
    suspend fun saveWaifuMergeSendDelayMs(delayMs: Int) { dataStore.edit { it[WAIFU_MERGE_SEND_DELAY_MS] = delayMs } }
    suspend fun saveWaifuEnableEmoticons(enabled: Boolean) { dataStore.edit { it[WAIFU_ENABLE_EMOTICONS] = enabled } }
    suspend fun saveWaifuEnableSelfie(enabled: Boolean) { dataStore.edit { it[WAIFU_ENABLE_SELFIE] = enabled } }
    suspend fun saveWaifuRemovePunctuation(enabled: Boolean) { dataStore.edit { it[WAIFU_REMOVE_PUNCTUATION] = enabled } }
    suspend fun saveWaifuCustomPrompt(prompt: String) { dataStore.edit { it[WAIFU_CUSTOM_PROMPT] = prompt } }
}
