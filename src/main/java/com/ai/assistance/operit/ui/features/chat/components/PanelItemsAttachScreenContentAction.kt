/*
 * Panel action running the attach-screen-content callback first, then the dismiss callback, in
 * order.
 */
package com.ai.assistance.operit.ui.features.chat.components

class PanelItemsAttachScreenContentAction(
    val onAttachScreenContent: () -> Unit,
    val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onAttachScreenContent()
        onDismiss()
    }
}
