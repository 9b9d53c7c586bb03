/*
 * Removes only the current chat id key, the same change as clearCurrentChatIdPreference.
 */
package com.ai.assistance.operit.data.repository

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.deleteChatHistoryPreference() {
    remove(ChatHistoryManager.PreferencesKeys.CURRENT_CHAT_ID)
}
