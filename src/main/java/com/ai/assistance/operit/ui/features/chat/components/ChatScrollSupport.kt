package com.ai.assistance.operit.ui.features.chat.components

/** How sure a remembered list-item size is: [LAST_MEASURED] is a size measured on an earlier showing. */
enum class ChatHistorySizePrecision { LAST_MEASURED }

/** Size estimate of a chat list item for its first frame, before it is measured again. */
data class ChatHistoryItemSize(val width: Int, val height: Int, val precision: ChatHistorySizePrecision)

/** What the scroll navigator reads of the chat list: the message in the middle and whether it moves. */
data class ChatScrollNavigatorSnapshot(val centeredMessageIndex: Int?, val isScrollInProgress: Boolean)

/** A message's text as copied: [markdownSource] is the message content as written. */
data class MessageCopyContent(val markdownSource: String)

/** What a package offered for attachment is: a tool package, a skill or an MCP server. */
enum class AttachmentPackageKind { PACKAGE, SKILL, MCP }
