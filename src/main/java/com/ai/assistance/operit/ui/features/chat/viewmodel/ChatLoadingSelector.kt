/*
 * Reports a chat as loading only when its id is non-null and present in the set.
 */
package com.ai.assistance.operit.ui.features.chat.viewmodel

internal class ChatLoadingSelector {

    fun isLoading(
        chatId: String?,
        loadingSessionIds: Set<String>
    ): Boolean = chatId != null && chatId in loadingSessionIds
}
