/*
 * Draws a small edit glyph that accessibility services describe with the localized edit-and-resend
 * string.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Composable
fun ChatAreaEditIcon() {
  // Uses the same 16 dp size and onSurfaceVariant tint as the sibling icon composables in this
  // package, which keeps them visually uniform.
  Icon(
    imageVector = Icons.Default.Edit,
    contentDescription = stringResource(R.string.edit_and_resend),
    modifier = Modifier.size(16.dp),
    tint = MaterialTheme.colorScheme.onSurfaceVariant
  )
}
