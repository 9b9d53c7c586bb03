/*
 * Shows the localized reply-message label; the reply icon's content description uses the same
 * string, so both are worded alike in every locale.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.R

@Composable
fun ChatAreaReplyText() {
  Text(
    text = stringResource(R.string.reply_message),
    fontSize = 13.sp,
    style = MaterialTheme.typography.bodyMedium
  )
}
