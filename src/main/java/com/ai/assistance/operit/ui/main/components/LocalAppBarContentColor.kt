package com.ai.assistance.operit.ui.main.components

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * 顶部应用栏内容颜色，默认为 Color.Unspecified
 */
val LocalAppBarContentColor: ProvidableCompositionLocal<Color> = compositionLocalOf { Color.Unspecified }
