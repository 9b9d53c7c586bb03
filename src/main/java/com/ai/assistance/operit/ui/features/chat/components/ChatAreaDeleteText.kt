/*
 * Shows the localized delete label at 13 sp; the explicit fontSize overrides the size carried by
 * the theme's bodyMedium style.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.R

@Composable
fun ChatAreaDeleteText() {
  Text(
    text = stringResource(R.string.delete),
    fontSize = 13.sp,
    style = MaterialTheme.typography.bodyMedium
  )
}
