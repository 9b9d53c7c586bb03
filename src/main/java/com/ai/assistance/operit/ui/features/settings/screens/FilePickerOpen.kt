package com.ai.assistance.operit.ui.features.settings.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

class FilePickerOpen(
    private val filePickerLauncher: ManagedActivityResultLauncher<String, Uri>
) : () -> Unit {
    override fun invoke() {
        filePickerLauncher.launch("*/*")
    }
}
