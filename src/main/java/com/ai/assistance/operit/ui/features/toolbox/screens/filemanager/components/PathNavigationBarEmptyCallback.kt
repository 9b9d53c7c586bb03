/*
 * A (String) -> Unit that ignores its path argument and does nothing.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components

internal object PathNavigationBarEmptyCallback : (String) -> Unit {
  override fun invoke(path: String) {}
}
