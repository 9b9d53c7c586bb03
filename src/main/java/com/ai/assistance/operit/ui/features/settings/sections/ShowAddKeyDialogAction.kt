/*
 * Opens the add-key dialog in create mode.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ApiKeyInfo

internal class ShowAddKeyDialogAction(
  private val editingKeyState: MutableState<ApiKeyInfo?>,
  private val showAddKeyDialogState: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    // Clearing editingKeyState before showing the dialog means no earlier edited key is still set
    // when it opens.
    editingKeyState.value = null
    showAddKeyDialogState.value = true
  }
}
