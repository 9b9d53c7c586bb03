/*
 * Shows the localized rollback-to-here label; fontSize 13 sp takes precedence over any size in
 * bodyMedium, and the other style attributes come from the theme.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.R

@Composable
fun ChatAreaRollbackText() {
  Text(
    text = stringResource(R.string.rollback_to_here),
    fontSize = 13.sp,
    style = MaterialTheme.typography.bodyMedium
  )
}
