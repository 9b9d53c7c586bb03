/*
 * Draws a small auto-fix glyph whose accessibility description is the localized modify-memory
 * string.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Composable
fun ChatAreaModifyMemoryIcon() {
  // The tint is resolved from the current MaterialTheme during composition, so switching between a
  // light and a dark scheme recolors the icon on recomposition.
  Icon(
    imageVector = Icons.Default.AutoFixHigh,
    contentDescription = stringResource(R.string.modify_memory),
    modifier = Modifier.size(16.dp),
    tint = MaterialTheme.colorScheme.onSurfaceVariant
  )
}
