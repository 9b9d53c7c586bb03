/*
 * Panel action running the attach-location callback first, then the dismiss callback.
 */
package com.ai.assistance.operit.ui.features.chat.components

class PanelItemsAttachLocationAction(
    val onAttachLocation: () -> Unit,
    val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onAttachLocation()
        onDismiss()
    }
}
