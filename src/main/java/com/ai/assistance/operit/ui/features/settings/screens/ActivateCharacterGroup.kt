/*
 * Makes the given character group the active prompt, then bumps a shared counter.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ActivePrompt
import com.ai.assistance.operit.data.preferences.ActivePromptManager

internal suspend fun activateCharacterGroup(activePromptManager: ActivePromptManager, groupId: String, refreshTrigger: MutableState<Int>) {
    activePromptManager.setActivePrompt(ActivePrompt.CharacterGroup(groupId))
    // The increment happens after the awaited update, so observers re-read the new prompt.
    refreshTrigger.value++
}
