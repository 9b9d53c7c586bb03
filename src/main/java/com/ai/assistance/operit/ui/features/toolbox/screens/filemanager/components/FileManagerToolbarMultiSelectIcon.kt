/*
 * Draws the multi-select toggle as one icon, reading the isMultiSelectMode flag fixed at
 * construction to pick both glyph and tint, so the two always switch together.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Multi-select toggle icon.
 */
internal class FileManagerToolbarMultiSelectIcon(
  private val isMultiSelectMode: Boolean
) {
  @Composable
  operator fun invoke() {
    val icon =
      if (isMultiSelectMode) {
        Icons.Filled.CheckBox
      } else {
        Icons.Outlined.CheckBoxOutlineBlank
      }
    // With a null contentDescription, screen readers get no label from this icon itself.
    Icon(
      icon,
      contentDescription = null,
      tint =
        if (isMultiSelectMode) {
          MaterialTheme.colorScheme.primary
        } else {
          MaterialTheme.colorScheme.onSurfaceVariant
        }
    )
  }
}
