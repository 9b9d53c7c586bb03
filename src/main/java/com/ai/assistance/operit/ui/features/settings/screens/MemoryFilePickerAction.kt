/*
 * Zero-argument action that opens the system document picker for openable JSON files through the
 * given launcher. The chosen file arrives in the launcher's result callback.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

class MemoryFilePickerAction(
    private val memoryFilePickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/json"
        }
        memoryFilePickerLauncher.launch(intent)
    }
}
