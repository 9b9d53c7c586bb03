/*
 * Cancels the custom-tag dialog by clearing the typed text, so the next opening starts empty, and
 * then hiding it.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class DismissCustomTagDialog(
    private val newTagText: MutableState<String>,
    private val showCustomTagDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        newTagText.value = ""
        showCustomTagDialog.value = false
    }
}
