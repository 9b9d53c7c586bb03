/*
 * Maps the current DisplayMode to a toolbar icon: ViewList for one column, ViewModule for two,
 * ViewComfy for three, always tinted onSurfaceVariant and unlabeled for accessibility.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.ViewComfy
import androidx.compose.material.icons.filled.ViewModule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Icon for the current display mode.
 */
internal class FileManagerToolbarViewModeIcon(
  private val displayMode: DisplayMode
) {
  @Composable
  operator fun invoke() {
    val view =
      when (displayMode) {
        DisplayMode.SINGLE_COLUMN -> Icons.AutoMirrored.Filled.ViewList
        DisplayMode.TWO_COLUMNS -> Icons.Filled.ViewModule
        DisplayMode.THREE_COLUMNS -> Icons.Filled.ViewComfy
      }
    Icon(
      view,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }
}
