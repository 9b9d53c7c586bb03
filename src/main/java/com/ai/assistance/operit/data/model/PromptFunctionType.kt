package com.ai.assistance.operit.data.model

/** What a message sent from the floating window is: typed chat text or a recognized voice turn. */
enum class PromptFunctionType {
    CHAT,
    VOICE
}
