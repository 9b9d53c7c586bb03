/*
 * Shows the localized modify-memory label in bodyMedium, with fontSize fixed at 13 sp whatever
 * size the theme's style carries.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.R

@Composable
fun ChatAreaModifyMemoryText() {
  Text(
    text = stringResource(R.string.modify_memory),
    fontSize = 13.sp,
    style = MaterialTheme.typography.bodyMedium
  )
}
