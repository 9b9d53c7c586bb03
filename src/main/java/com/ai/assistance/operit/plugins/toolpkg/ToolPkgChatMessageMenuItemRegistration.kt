/*
 * Holds one chat message menu item that a tool package registers, along with the hook function it
 * runs.
 */
package com.ai.assistance.operit.plugins.toolpkg

import com.ai.assistance.operit.core.tools.LocalizedText

/**
 * Empty senders matches every sender, and a lower order sorts first.
 */
data class ToolPkgChatMessageMenuItemRegistration(
    val containerPackageName: String,
    val itemId: String,
    val title: LocalizedText,
    val icon: String? = null,
    val order: Int = 0,
    val senders: List<String> = emptyList(),
    val functionName: String,
    val functionSource: String? = null,
    val dialog: ToolPkgChatMessageMenuDialogRegistration? = null,
)
