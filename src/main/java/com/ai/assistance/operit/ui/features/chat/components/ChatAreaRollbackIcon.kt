/*
 * Draws a small sweep-delete glyph whose accessibility description is the localized
 * rollback-to-here string.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Composable
fun ChatAreaRollbackIcon() {
  // Because contentDescription is non-null, screen readers announce this icon by that string
  // instead of skipping it as decorative.
  Icon(
    imageVector = Icons.Default.DeleteSweep,
    contentDescription = stringResource(R.string.rollback_to_here),
    modifier = Modifier.size(16.dp),
    tint = MaterialTheme.colorScheme.onSurfaceVariant
  )
}
