/*
 * Performs the same call as launchProviderInstallFirst: UIHierarchyManager.launchProviderInstall
 * with the given context and nothing more.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import com.ai.assistance.operit.data.repository.UIHierarchyManager

/** 启动提供者安装 */
private suspend fun launchProviderInstallSecond(context: Context) {
    UIHierarchyManager.launchProviderInstall(context)
}
