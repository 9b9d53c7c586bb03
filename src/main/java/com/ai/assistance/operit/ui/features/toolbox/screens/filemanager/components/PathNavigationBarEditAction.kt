/*
 * Enters path editing by setting isEditing to true and seeding editablePath with currentPath, so
 * editing starts from the path captured at construction.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components

import androidx.compose.runtime.MutableState

internal class PathNavigationBarEditAction(
  private val currentPath: String,
  private val isEditing: MutableState<Boolean>,
  private val editablePath: MutableState<String>
) : () -> Unit {
  override fun invoke() {
    isEditing.value = true
    editablePath.value = currentPath
  }
}
