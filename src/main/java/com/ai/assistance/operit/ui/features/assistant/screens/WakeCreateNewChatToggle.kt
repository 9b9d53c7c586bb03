/*
 * Switch handler that saves whether a wake should create a new chat; the write runs in a coroutine
 * on the given scope, and no UI state is set here.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import com.ai.assistance.operit.data.preferences.WakeWordPreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class WakeCreateNewChatToggle(
    private val coroutineScope: CoroutineScope,
    private val wakePrefs: WakeWordPreferences
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        coroutineScope.launch { wakePrefs.saveWakeCreateNewChatOnWakeEnabled(enabled) }
    }
}
