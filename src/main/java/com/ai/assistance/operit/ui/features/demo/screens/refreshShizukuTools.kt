/*
 * Asks the view model to rebuild its list of available tools through refreshTools, using the given
 * context.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import com.ai.assistance.operit.ui.features.demo.viewmodel.ShizukuDemoViewModel

/** 刷新可用工具列表 */
private suspend fun refreshShizukuTools(viewModel: ShizukuDemoViewModel, context: Context) {
    viewModel.refreshTools(context)
}
