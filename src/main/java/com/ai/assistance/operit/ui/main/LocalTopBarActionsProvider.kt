package com.ai.assistance.operit.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf

/** CompositionLocal 提供设置顶部栏操作的回调，默认不执行任何操作。 */
val LocalTopBarActions = compositionLocalOf<(@Composable RowScope.() -> Unit) -> Unit> { { _ -> } }
