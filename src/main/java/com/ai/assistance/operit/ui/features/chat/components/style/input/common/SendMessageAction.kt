/*
 * A no-argument function that, on each invocation, passes the queued item's id to the send
 * callback.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.common

class SendMessageAction(
    private val onSendMessage: (Long) -> Unit,
    private val item: PendingQueueMessageItem
) : () -> Unit {
    override fun invoke() {
        onSendMessage(item.id)
    }
}
