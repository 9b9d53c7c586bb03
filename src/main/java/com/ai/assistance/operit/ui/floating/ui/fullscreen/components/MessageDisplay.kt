/*
 * Lists the user's text and the AI reply in a LazyColumn, so long replies can scroll. The user's
 * line is right-aligned and dimmer, and it is left out when blank. The reply item is always
 * present, and one more fixed item follows it.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The user's text (typed or heard) above the AI reply, with room below for the control bar. */
@Composable
fun MessageDisplay(userMessage: String, aiMessage: String, isThinking: Boolean, modifier: Modifier = Modifier) {
    LazyColumn(modifier = modifier.testTag("floating_message_display")) {
        if (userMessage.isNotBlank()) {
            item {
                Text(
                    userMessage,
                    color = Color.White.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.End,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp)
                )
            }
        }
        item {
            // While thinking with no reply text yet, an ellipsis is shown instead. Once the first
            // character arrives, or thinking ends with an empty reply, the reply itself is shown,
            // even if it is empty.
            Text(
                if (isThinking && aiMessage.isEmpty()) "…" else aiMessage,
                color = Color.White,
                fontSize = 20.sp,
                lineHeight = 28.sp,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp)
            )
        }
        item(content = `ComposableSingletons$MessageDisplayKt`.`lambda-1`)
    }
}
