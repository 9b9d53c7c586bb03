/*
 * Copies each incoming value straight into editablePath, without trimming or checks.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components

import androidx.compose.runtime.MutableState

internal class PathNavigationBarPathChangeAction(
  private val editablePath: MutableState<String>
) : (String) -> Unit {
  override fun invoke(value: String) {
    editablePath.value = value
  }
}
