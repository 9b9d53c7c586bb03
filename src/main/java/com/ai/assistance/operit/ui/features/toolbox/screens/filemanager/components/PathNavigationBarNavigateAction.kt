/*
 * Leaves editing mode, then passes editablePath's value to onNavigateToPath unless it is empty; an
 * empty entry just closes editing without navigating.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components

import androidx.compose.runtime.MutableState

internal class PathNavigationBarNavigateAction(
  private val onNavigateToPath: (String) -> Unit,
  private val isEditing: MutableState<Boolean>,
  private val editablePath: MutableState<String>
) : () -> Unit {
  override fun invoke() {
    isEditing.value = false
    if (editablePath.value.isNotEmpty()) {
      onNavigateToPath(editablePath.value)
    }
  }
}
