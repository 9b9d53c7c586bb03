package com.ai.assistance.operit.ui.features.chat.components.style.input.common

/** A message typed while its chat's reply runs; it is sent when the reply ends. */
data class PendingQueueMessageItem(val id: Long, val text: String)
