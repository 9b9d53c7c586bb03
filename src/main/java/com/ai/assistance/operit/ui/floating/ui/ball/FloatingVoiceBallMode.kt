/*
 * Routes voice ball gestures to mode changes: a click opens fullscreen mode. A long press shows
 * the result display and schedules a return to the ball.
 */
package com.ai.assistance.operit.ui.floating.ui.ball

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ai.assistance.operit.ui.floating.FloatContext
import com.ai.assistance.operit.ui.floating.FloatingMode
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun FloatingVoiceBallMode(floatContext: FloatContext) {
  val onClick = remember(floatContext) {
      {
          floatContext.onModeChange(FloatingMode.FULLSCREEN)
      }
  }

  val onLongClick = remember(floatContext) {
      {
          floatContext.onModeChange(FloatingMode.RESULT_DISPLAY)

          // Fall back to the ball after three seconds if the result is still shown
          floatContext.coroutineScope.launch {
              delay(3000)
              // Checking the mode after the delay keeps the timer from overriding a mode chosen
              // meanwhile, such as fullscreen.
              if (floatContext.currentMode == FloatingMode.RESULT_DISPLAY) {
                  floatContext.onModeChange(FloatingMode.BALL)
              }
          }
      }
  }

  SiriBall(
      floatContext = floatContext,
      onClick = onClick,
      onLongClick = onLongClick
  )
}
