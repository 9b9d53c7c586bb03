/*
 * Handles edits to the auto-new-chat group field: the text updates UI state at once, then is saved
 * to wake-word preferences in a coroutine.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.preferences.WakeWordPreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AutoNewChatGroupChanged(
    private val coroutineScope: CoroutineScope,
    private val autoNewChatGroupInputState: MutableState<String>,
    private val wakePrefs: WakeWordPreferences
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        autoNewChatGroupInputState.value = value
        // The field keeps blank text while the save substitutes the default, so the UI and the
        // stored value can differ.
        coroutineScope.launch {
            // A blank input is saved as the default group name.
            wakePrefs.saveAutoNewChatGroup(if (value.isBlank()) WakeWordPreferences.DEFAULT_AUTO_NEW_CHAT_GROUP else value)
        }
    }
}
