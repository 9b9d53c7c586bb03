/*
 * Callback that hides the delete-category dialog by setting its shared visibility flag to false.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

/**
 * 隐藏删除分类对话框
 */
class HideDeleteCategoryDialogAction(
    private val showDeleteCategoryDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteCategoryDialog.value = false
    }
}
