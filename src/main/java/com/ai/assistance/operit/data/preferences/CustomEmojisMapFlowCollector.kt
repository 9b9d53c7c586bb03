/*
 * Decodes the stored custom emoji JSON from each Preferences snapshot and emits the list. It emits
 * an empty list when nothing is stored or when decoding fails.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.ai.assistance.operit.data.model.CustomEmoji
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.decodeFromString

internal class CustomEmojisMapFlowCollector(
    private val downstream: FlowCollector<List<CustomEmoji>>,
    private val preferences: CustomEmojiPreferences
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key is treated as an empty JSON array.
        val emojisJson = value[CustomEmojiPreferences.CUSTOM_EMOJIS] ?: "[]"
        val emojis = try {
            preferences.json.decodeFromString<List<CustomEmoji>>(emojisJson)
        } catch (e: Exception) {
            AppLogger.e("CustomEmojiPreferences", "Error decoding custom emojis", e)
            emptyList()
        }
        downstream.emit(emojis)
    }
}
