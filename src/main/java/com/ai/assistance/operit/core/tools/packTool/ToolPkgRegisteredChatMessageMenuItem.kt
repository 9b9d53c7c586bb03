/*
 * Describes one chat message menu entry, with its id, localized title and the function it names,
 * plus an optional icon, source and dialog.
 */
package com.ai.assistance.operit.core.tools.packTool

import com.ai.assistance.operit.core.tools.LocalizedText

/**
 * Omitted fields take their defaults: order is 0, senders is an empty list, and icon,
 * functionSource and dialog are null.
 */
data class ToolPkgRegisteredChatMessageMenuItem(
    val id: String,
    val title: LocalizedText,
    val icon: String? = null,
    val order: Int = 0,
    val senders: List<String> = emptyList(),
    val function: String,
    val functionSource: String? = null,
    val dialog: ToolPkgRegisteredChatMessageMenuDialog? = null
)
