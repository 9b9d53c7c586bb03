/*
 * One toolbox entry: its identity, the data it displays and the action run when it is clicked.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class Tool(
    val id: String,
    val name: String,
    val icon: ImageVector,
    val description: String? = null,
    val onClick: () -> Unit
)
