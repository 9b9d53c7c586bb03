/*
 * Picks the composable for the floating window from floatContext.currentMode and wraps it in
 * FloatingWindowTheme with the optional colour scheme and typography. Because currentMode is
 * Compose state, a call to onModeChange recomposes this function and swaps the screen. Every
 * mode's composable gets the same FloatContext, so they all share the messages, chatCore and the
 * send and close callbacks.
 */
package com.ai.assistance.operit.ui.floating

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import com.ai.assistance.operit.ui.floating.ui.ball.FloatingChatBallMode
import com.ai.assistance.operit.ui.floating.ui.ball.FloatingResultDisplay
import com.ai.assistance.operit.ui.floating.ui.ball.FloatingVoiceBallMode
import com.ai.assistance.operit.ui.floating.ui.fullscreen.FloatingFullscreenMode
import com.ai.assistance.operit.ui.floating.ui.screenocr.FloatingScreenOcrMode
import com.ai.assistance.operit.ui.floating.ui.window.screen.FloatingChatWindowScreen

/** Content of the floating window: the composable of the current mode, in the floating theme. */
@Composable
fun FloatingModeContent(
    floatContext: FloatContext,
    colorScheme: ColorScheme? = null,
    typography: Typography? = null
) {
    FloatingWindowTheme(colorScheme = colorScheme, typography = typography) {
        // The when covers every FloatingMode value, so a new mode without a branch here will not
        // compile.
        when (floatContext.currentMode) {
            FloatingMode.BALL -> FloatingChatBallMode(floatContext)
            FloatingMode.VOICE_BALL -> FloatingVoiceBallMode(floatContext)
            FloatingMode.RESULT_DISPLAY -> FloatingResultDisplay(floatContext)
            FloatingMode.WINDOW -> FloatingChatWindowScreen(floatContext)
            FloatingMode.FULLSCREEN -> FloatingFullscreenMode(floatContext)
            FloatingMode.SCREEN_OCR -> FloatingScreenOcrMode(floatContext)
        }
    }
}
