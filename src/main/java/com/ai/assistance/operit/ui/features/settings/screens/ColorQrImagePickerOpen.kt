package com.ai.assistance.operit.ui.features.settings.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

class ColorQrImagePickerOpen(
    private val colorQrImagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    override fun invoke() {
        colorQrImagePickerLauncher.launch("image/*")
    }
}
