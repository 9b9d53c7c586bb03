/*
 * Callback that hides the reset dialog by setting its visibility flag to false.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

/**
 * 隐藏重置对话框
 */
class HideResetDialogAction(
    private val showResetDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showResetDialog.value = false
    }
}
