/*
 * Immutable value describing one panel entry: its icon, label and click callback.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.ui.graphics.vector.ImageVector

data class AttachmentPanelItem(
    val icon: ImageVector,
    val label: String,
    val onClick: () -> Unit
)
