/*
 * Callback that opens the create-category dialog by setting its visibility flag to true.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

/**
 * 显示创建分类对话框
 */
class ShowCreateCategoryDialogAction(
    private val showCreateCategoryDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCreateCategoryDialog.value = true
    }
}
