package com.ai.assistance.operit.ui.features.chat.components

/** How messages are drawn: "cursor" (flat, full width) or "bubble"; stored as its lower-case name. */
enum class ChatStyle {
    CURSOR,
    BUBBLE;

    companion object {
        fun fromPreference(value: String?): ChatStyle = if (value.equals("bubble", ignoreCase = true)) BUBBLE else CURSOR
    }
}
