/*
 * Forwards a category name chosen in the UI to the view model's selection, as a one-argument
 * callback.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.ui.features.settings.viewmodels.CustomEmojiViewModel

/**
 * 选择分类
 */
class SelectCategoryAction(
    private val viewModel: CustomEmojiViewModel
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.selectCategory(it)
    }
}
