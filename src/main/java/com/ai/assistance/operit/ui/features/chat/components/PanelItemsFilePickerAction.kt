/*
 * Panel action that opens the file picker through the given launcher.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.activity.compose.ManagedActivityResultLauncher
import android.net.Uri

class PanelItemsFilePickerAction(
    val filePickerLauncher: ManagedActivityResultLauncher<String, List<Uri>>
) : () -> Unit {
    override fun invoke() {
        // The MIME wildcard lets files of any type be chosen.
        filePickerLauncher.launch("*/*")
    }
}
