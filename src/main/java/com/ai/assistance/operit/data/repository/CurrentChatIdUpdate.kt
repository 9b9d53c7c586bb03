/*
 * A suspend function object that writes its chat id into mutable preferences under the
 * current-chat-id key, fitting the shape of a DataStore edit transform.
 */
package com.ai.assistance.operit.data.repository

import androidx.datastore.preferences.core.MutablePreferences

class CurrentChatIdUpdate(
    private val chatId: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(mutablePreferences: MutablePreferences) {
        mutablePreferences[ChatHistoryManager.PreferencesKeys.CURRENT_CHAT_ID] = this.chatId
    }
}
