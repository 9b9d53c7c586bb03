/*
 * Shows the latest AI reply in a white rounded card, and a tap returns the floating window to ball
 * mode. The text comes from the last message only when its sender is "ai". Otherwise a localized
 * greeting resource is shown.
 */
package com.ai.assistance.operit.ui.floating.ui.ball

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.ui.floating.FloatContext
import com.ai.assistance.operit.ui.floating.FloatingMode

@Composable
fun FloatingResultDisplay(floatContext: FloatContext) {
  // If the list is empty or the newest message has another sender, the greeting is shown, not an
  // older AI message.
  val latestAiMessage =
      floatContext.messages.lastOrNull()?.takeIf { it.sender == "ai" }?.content
          ?: stringResource(R.string.floating_hello)

  // Keyed on floatContext, so the same lambda is reused across recompositions until the context
  // changes.
  val exitDisplay = remember(floatContext) {
      { floatContext.onModeChange(FloatingMode.BALL) }
  }

  Box(
      contentAlignment = Alignment.Center,
      modifier =
          Modifier
              .background(Color.Transparent)
              .clickable(onClick = exitDisplay)
  ) {
    // Both boxes use the same exit lambda, so a tap on the card or around it does the same thing.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier =
            Modifier.background(Color.White, shape = RoundedCornerShape(12.dp))
                .clickable(onClick = exitDisplay)
                .padding(horizontal = 16.dp, vertical = 10.dp)
    ) {
      Text(text = latestAiMessage, color = Color.Black, fontSize = 16.sp)
    }
  }
}
