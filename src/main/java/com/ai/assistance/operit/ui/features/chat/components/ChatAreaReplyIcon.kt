/*
 * Draws a small reply glyph whose accessibility description is the localized reply-message string.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Reply
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Composable
fun ChatAreaReplyIcon() {
  // Takes no parameters or modifier, so callers cannot resize or recolor it; the 16 dp size and
  // onSurfaceVariant tint are fixed here.
  Icon(
    imageVector = Icons.Default.Reply,
    contentDescription = stringResource(R.string.reply_message),
    modifier = Modifier.size(16.dp),
    tint = MaterialTheme.colorScheme.onSurfaceVariant
  )
}
