/*
 * Callback with no arguments that tells the view model to show the bottom action menu, passing
 * true every time.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager

import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.viewmodel.FileManagerViewModel

private class ShowBottomActionMenuAction(
    private val viewModel: FileManagerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.setShowBottomActionMenu(true)
    }
}
