/*
 * Reads the built-in-emojis-initialized flag from each Preferences snapshot and forwards it
 * downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class BuiltinEmojisInitializedMapFlowCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key means not yet initialized, so false is emitted.
        val initialized = value[CustomEmojiPreferences.BUILTIN_EMOJIS_INITIALIZED] ?: false
        downstream.emit(initialized)
    }
}
