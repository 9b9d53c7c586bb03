/*
 * Only raises the flag that shows the clear-pool confirmation dialog; it clears nothing itself.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.runtime.MutableState

internal class ShowClearPoolDialogAction(
  private val showClearPoolConfirmDialogState: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    showClearPoolConfirmDialogState.value = true
  }

}
