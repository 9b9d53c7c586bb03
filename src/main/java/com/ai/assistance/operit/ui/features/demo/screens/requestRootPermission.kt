/*
 * Forwards the root permission request to the view model's requestRootPermission, passing the
 * caller's context unchanged.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import com.ai.assistance.operit.ui.features.demo.viewmodel.ShizukuDemoViewModel

/** 请求Root权限 */
private suspend fun requestRootPermission(viewModel: ShizukuDemoViewModel, context: Context) {
    viewModel.requestRootPermission(context)
}
