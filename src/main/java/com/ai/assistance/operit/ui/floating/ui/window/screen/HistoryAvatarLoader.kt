/*
 * Resolves the AI avatar for a chat history by character name and records it in a snapshot map
 * keyed by history id.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager

import kotlinx.coroutines.flow.first

suspend fun loadHistoryAvatar(
    characterCardManager: CharacterCardManager,
    characterName: String,
    historyAvatarUris: SnapshotStateMap<String, String?>,
    history: ChatHistory,
    userPreferencesManager: UserPreferencesManager
) {
    val card = characterCardManager.findCharacterCardByName(characterName)
    // Reads only the flow's first emission; an unknown name or a card without an id yields null.
    val aiAvatarUri = card?.id?.let { userPreferencesManager.getAiAvatarForCharacterCardFlow(it).first() }
    historyAvatarUris[history.id] = aiAvatarUri
}
