/*
 * Fixed dark colours read directly by the terminal settings, setup and home screens, including
 * their rows, tabs and cards.
 */
package com.ai.assistance.operit.terminal.ui

import androidx.compose.ui.graphics.Color

/** 终端设置界面的配色（深色终端风格） */
object SettingsTheme {
    val backgroundColor = Color(0xFF1E1E1E)
    val surfaceColor = Color(0xFF2D2D2D)
    val primaryColor = Color(0xFF4CAF50)
    val onSurfaceColor = Color(0xFFE0E0E0)
    val onSurfaceVariant = Color(0xFF9E9E9E)
    val errorColor = Color(0xFFF44336)
}
