/*
 * Opens the system content picker through the given launcher, whose result is a list of Uris.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

/**
 * 选择图片
 */
class PickImageAction(
    private val imagePickerLauncher: ManagedActivityResultLauncher<String, List<Uri>>
) : () -> Unit {
    override fun invoke() {
        // The wildcard MIME type admits every image subtype.
        imagePickerLauncher.launch("image/*")
    }
}
