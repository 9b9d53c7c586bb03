/*
 * Deletes whichever category the given state holds when invoked, then hides the delete-category
 * dialog.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ai.assistance.operit.ui.features.settings.viewmodels.CustomEmojiViewModel

/**
 * 删除分类
 */
class DeleteCategoryAction(
    private val viewModel: CustomEmojiViewModel,
    private val selectedCategory: State<String>,
    private val showDeleteCategoryDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The state is read on each call rather than at construction, so later selection changes
        // are followed.
        viewModel.deleteCategory(selectedCategory.value)
        // The dialog is hidden whatever deleteCategory did.
        showDeleteCategoryDialog.value = false
    }
}
