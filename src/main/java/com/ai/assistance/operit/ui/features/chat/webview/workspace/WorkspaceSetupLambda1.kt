package com.ai.assistance.operit.ui.features.chat.webview.workspace

import androidx.compose.runtime.Composable

// Intentionally emits no content.
@Composable
fun WorkspaceSetupLambda1() {
}
