package com.ai.assistance.operit.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The scaffold of screens shown inside the app's main layout: the main layout already draws the
 * top bar and the system insets, so this one adds none of its own.
 */
@Composable
fun CustomScaffold(
    modifier: Modifier = Modifier,
    content: @Composable (PaddingValues) -> Unit
) {
    Scaffold(modifier = modifier, contentWindowInsets = WindowInsets(0), content = content)
}
