/*
 * Pairs a screen string with a localized title for a menu dialog.
 */
package com.ai.assistance.operit.core.tools.packTool

import com.ai.assistance.operit.core.tools.LocalizedText

data class ToolPkgRegisteredChatMessageMenuDialog(
    val screen: String,
    val title: LocalizedText
)
