package com.ai.assistance.operit.ui.features.chat.webview.workspace

import androidx.compose.ui.graphics.vector.ImageVector

/** Quick navigation path entry */
data class QuickPathEntry(val name: String, val path: String, val icon: ImageVector)
