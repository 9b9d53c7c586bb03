/*
 * Handles a keyboard action like the navigate action: clears isEditing, then navigates to
 * editablePath unless empty; the KeyboardActionScope argument is not used.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

internal class PathNavigationBarSubmitAction(
  private val onNavigateToPath: (String) -> Unit,
  private val isEditing: MutableState<Boolean>,
  private val editablePath: MutableState<String>
) : (KeyboardActionScope) -> Unit {
  override fun invoke(scope: KeyboardActionScope) {
    isEditing.value = false
    // isNotEmpty lets a blank value such as " " through, so it is still passed on.
    if (editablePath.value.isNotEmpty()) {
      onNavigateToPath(editablePath.value)
    }
  }
}
