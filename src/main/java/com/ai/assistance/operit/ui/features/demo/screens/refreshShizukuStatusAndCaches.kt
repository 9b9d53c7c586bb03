/*
 * Forces a fresh status check on manual refresh: it clears the accessibility-provider and Shizuku
 * installer caches, logs that, then asks the view model to refresh.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import com.ai.assistance.operit.core.tools.system.AccessibilityProviderInstaller
import com.ai.assistance.operit.core.tools.system.ShizukuInstaller
import com.ai.assistance.operit.ui.features.demo.viewmodel.ShizukuDemoViewModel
import com.ai.assistance.operit.util.AppLogger

/** 刷新Shizuku状态（手动刷新时清除缓存，允许重新检测） */
private suspend fun refreshShizukuStatusAndCaches(viewModel: ShizukuDemoViewModel, context: Context) {
    // 手动刷新时清除缓存，允许重新检测
    AccessibilityProviderInstaller.clearCache()
    ShizukuInstaller.clearCache()
    AppLogger.d(
            "ShizukuDemoScreen",
            "手动刷新：已清除无障碍和Shizuku版本缓存"
    )

    // The caches are cleared before this call, so the refresh cannot reuse previously cached
    // version results.
    viewModel.refreshStatus(context)
}
