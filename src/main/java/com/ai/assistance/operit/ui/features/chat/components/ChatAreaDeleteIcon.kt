/*
 * Draws a small delete glyph whose accessibility description is the localized delete string.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Composable
fun ChatAreaDeleteIcon() {
  // The description and tint are read during composition, so a locale or theme change recomposes
  // the icon without any input from the caller.
  Icon(
    imageVector = Icons.Default.Delete,
    contentDescription = stringResource(R.string.delete),
    modifier = Modifier.size(16.dp),
    tint = MaterialTheme.colorScheme.onSurfaceVariant
  )
}
