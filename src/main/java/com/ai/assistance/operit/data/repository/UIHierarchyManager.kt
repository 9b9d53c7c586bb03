// Stand-in: on a device this extracts the accessibility-provider APK and starts its install. The
// UI tools here act on this app's own windows (StandardUITools stand-in), so there is nothing to
// install: the call only logs and reports the provider as present.
package com.ai.assistance.operit.data.repository

import android.content.Context
import com.ai.assistance.operit.core.tools.system.AccessibilityProviderInstaller
import com.ai.assistance.operit.util.AppLogger

object UIHierarchyManager {
    fun launchProviderInstall(context: Context): Boolean {
        AccessibilityProviderInstaller.clearCache()
        AppLogger.d("UIHierarchyManager", "Accessibility provider is built in (${context.packageName})")
        return AccessibilityProviderInstaller.isInstalled()
    }
}
