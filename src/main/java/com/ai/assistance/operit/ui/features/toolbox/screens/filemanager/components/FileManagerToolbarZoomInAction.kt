/*
 * Turns the Boolean zoom callback into a no-argument action: calls it with true, ignores the
 * result.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components

/**
 * Zoom-in action for the toolbar.
 */
internal class FileManagerToolbarZoomInAction(
  private val onZoomIn: (Boolean) -> Boolean
) : () -> Unit {
  override fun invoke() {
    onZoomIn(true)
  }
}
