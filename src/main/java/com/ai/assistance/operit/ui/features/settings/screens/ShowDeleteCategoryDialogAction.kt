/*
 * Callback that opens the delete-category dialog by setting its visibility flag to true.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

/**
 * 显示删除分类对话框
 */
class ShowDeleteCategoryDialogAction(
    private val showDeleteCategoryDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteCategoryDialog.value = true
    }
}
