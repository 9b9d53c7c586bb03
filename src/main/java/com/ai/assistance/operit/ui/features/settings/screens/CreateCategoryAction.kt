/*
 * Asks the view model to create a category and closes the create dialog only when that call
 * returns true. The name is fixed at construction, so each different name needs a new instance.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.ui.features.settings.viewmodels.CustomEmojiViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * 创建分类
 */
class CreateCategoryAction(
    private val viewModel: CustomEmojiViewModel,
    private val categoryName: String,
    private val showCreateCategoryDialog: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (viewModel.createCategory(categoryName)) {
            // A false result leaves the dialog shown.
            showCreateCategoryDialog.value = false
        }
    }
}
