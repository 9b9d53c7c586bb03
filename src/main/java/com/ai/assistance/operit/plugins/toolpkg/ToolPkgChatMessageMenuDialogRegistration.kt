package com.ai.assistance.operit.plugins.toolpkg

import com.ai.assistance.operit.core.tools.LocalizedText

/** The dialog a chat-message menu item opens: a tool-package UI screen and its title. */
data class ToolPkgChatMessageMenuDialogRegistration(
        val screen: String,
        val title: LocalizedText
)
