/*
 * Forwards a picked QR image URI, with the card manager and the UI state holders for success, list
 * refresh and error display, to handleColorQrImportFromUri, which performs the import.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.preferences.CharacterCardManager

/** Imports character card data from the selected QR image. */
internal suspend fun importColorQrPicture(
    imageUri: Uri,
    characterCardManager: CharacterCardManager,
    context: Context,
    showImportSuccessMessage: MutableState<Boolean>,
    refreshTrigger: MutableState<Int>,
    importErrorMessage: MutableState<String>,
    showImportErrorMessage: MutableState<Boolean>
) {
    // The URI moves from the first parameter to the last to fit the callee's parameter order.
    handleColorQrImportFromUri(
        characterCardManager,
        context,
        showImportSuccessMessage,
        refreshTrigger,
        importErrorMessage,
        showImportErrorMessage,
        imageUri
    )
}
