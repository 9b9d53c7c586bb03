/*
 * Also removes only the current chat id, matching the other two removal edits.
 */
package com.ai.assistance.operit.data.repository

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.deleteChatsByCharacterCardBindingPreference() {
    remove(ChatHistoryManager.PreferencesKeys.CURRENT_CHAT_ID)
}
