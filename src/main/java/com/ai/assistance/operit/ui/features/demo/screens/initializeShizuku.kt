/*
 * Delegates Shizuku setup to the view model's initializeAsync, passing the caller's context
 * through unchanged.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import com.ai.assistance.operit.ui.features.demo.viewmodel.ShizukuDemoViewModel

/** 异步初始化 */
private suspend fun initializeShizuku(viewModel: ShizukuDemoViewModel, context: Context) {
    viewModel.initializeAsync(context)
}
