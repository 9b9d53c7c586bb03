/*
 * Entry composable for the floating screen OCR mode, handing the shared FloatContext unchanged to
 * FloatingScreenOcrScreen.
 */
package com.ai.assistance.operit.ui.floating.ui.screenocr

import androidx.compose.runtime.Composable
import com.ai.assistance.operit.ui.floating.FloatContext
import com.ai.assistance.operit.ui.floating.ui.screenocr.screen.FloatingScreenOcrScreen

@Composable
fun FloatingScreenOcrMode(floatContext: FloatContext) {
    FloatingScreenOcrScreen(floatContext = floatContext)
}
