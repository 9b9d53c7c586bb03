/*
 * Preferences edit that drops the stored current chat id and leaves other keys.
 */
package com.ai.assistance.operit.data.repository

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.clearCurrentChatIdPreference() {
    remove(ChatHistoryManager.PreferencesKeys.CURRENT_CHAT_ID)
}
