/*
 * When invoked, first closes the import menu by clearing its shared expanded flag, then runs the
 * supplied import callback.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

class ImportColorQrCodeAction(
    private val onImportColorQrCode: () -> Unit,
    private val importMenuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        importMenuExpanded.value = false
        onImportColorQrCode()
    }
}
