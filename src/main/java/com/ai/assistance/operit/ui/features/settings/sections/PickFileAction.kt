/*
 * Opens a content picker for text files and sends the intent through the caller's launcher.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

internal class PickFileAction(
  private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>
) : () -> Unit {
  override fun invoke() {
      val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
        type = "text/*"
        addCategory(Intent.CATEGORY_OPENABLE)
      }
      launcher.launch(intent)
    }
}
