/*
 * Renders the floating fullscreen mode by forwarding the given FloatContext unchanged to the
 * same-named composable in the screen subpackage.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen

import androidx.compose.runtime.Composable
import com.ai.assistance.operit.ui.floating.FloatContext

@Composable
fun FloatingFullscreenMode(floatContext: FloatContext) {
    // 直接调用 screen 包中的 FloatingFullscreenMode
    com.ai.assistance.operit.ui.floating.ui.fullscreen.screen.FloatingFullscreenMode(floatContext)
}
