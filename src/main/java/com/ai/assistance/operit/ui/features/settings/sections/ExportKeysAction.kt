/*
 * Launches the export launcher with the fixed input api_keys.txt; its registered contract returns
 * a Uri or null.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class ExportKeysAction(
  private val exportFileLauncher: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
  override fun invoke() {
    exportFileLauncher.launch("api_keys.txt")
      }
}
