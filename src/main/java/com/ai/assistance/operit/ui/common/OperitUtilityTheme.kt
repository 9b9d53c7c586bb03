package com.ai.assistance.operit.ui.common

import androidx.compose.runtime.Composable
import com.ai.assistance.operit.ui.theme.OperitTheme

/**
 * The theme of the app's utility screens (such as data recovery) that run apart from the main
 * app: the app theme with default preferences, since the stored theme may be what is broken.
 */
@Composable
fun OperitUtilityTheme(content: @Composable () -> Unit) {
    OperitTheme(content = content)
}
