/*
 * Re-reads Shizuku status through the view model's refreshStatus without clearing any caches
 * first, unlike refreshShizukuStatusAndCaches.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import com.ai.assistance.operit.ui.features.demo.viewmodel.ShizukuDemoViewModel

/** 刷新Shizuku状态 */
private suspend fun refreshShizukuStatus(viewModel: ShizukuDemoViewModel, context: Context) {
    viewModel.refreshStatus(context)
}
