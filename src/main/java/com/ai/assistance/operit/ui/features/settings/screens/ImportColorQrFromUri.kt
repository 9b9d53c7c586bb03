/*
 * Imports a colour QR from a picked Uri by delegating to handleColorQrImportFromUri. It passes the
 * manager, context and shared message and refresh states through unchanged.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.preferences.CharacterCardManager

internal suspend fun importColorQrFromUri(
    uri: Uri,
    characterCardManager: CharacterCardManager,
    context: Context,
    showImportSuccessMessage: MutableState<Boolean>,
    refreshTrigger: MutableState<Int>,
    importErrorMessage: MutableState<String>,
    showImportErrorMessage: MutableState<Boolean>
) {
    // The callee takes the Uri as its last argument, not its first, so keep this order when
    // changing either signature.
    handleColorQrImportFromUri(
        characterCardManager,
        context,
        showImportSuccessMessage,
        refreshTrigger,
        importErrorMessage,
        showImportErrorMessage,
        uri
    )
}
