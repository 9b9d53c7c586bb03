/*
 * Draws the paste icon in onSurfaceVariant and lowers that color's alpha to 0.38 when
 * clipboardEmpty is true; the glyph never changes, so only the tint differs between the two
 * states.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Paste action icon, dimmed when the clipboard is empty.
 */
internal class FileManagerToolbarPasteIcon(
  private val clipboardEmpty: Boolean
) {
  @Composable
  operator fun invoke() {
    Icon(
        Icons.Filled.ContentPaste,
      contentDescription = null,
      tint =
        if (clipboardEmpty) {
          // copy keeps the theme color and replaces only its alpha.
          MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
        } else {
          MaterialTheme.colorScheme.onSurfaceVariant
        }
    )
  }
}
