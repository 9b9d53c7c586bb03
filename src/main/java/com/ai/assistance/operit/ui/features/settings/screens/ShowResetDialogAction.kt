/*
 * Callback that opens the reset dialog by setting its visibility flag to true.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

/**
 * 显示重置对话框
 */
class ShowResetDialogAction(
    private val showResetDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showResetDialog.value = true
    }
}
