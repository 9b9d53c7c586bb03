package com.ai.assistance.operit.ui.features.chat.viewmodel

import kotlinx.serialization.Serializable

/** How the history drawer arranges chats: by character card then group, or by group only. */
@Serializable
enum class ChatHistoryDisplayMode {
    BY_CHARACTER_CARD,
    BY_FOLDER
}
