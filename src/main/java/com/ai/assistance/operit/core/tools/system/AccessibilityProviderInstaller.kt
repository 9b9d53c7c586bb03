// Stand-in: on a device a separate accessibility-provider app serves the UI tree; here the UI
// tools act on this app's own windows (StandardUITools stand-in), so the provider counts as
// installed. Only the version cache is kept.
package com.ai.assistance.operit.core.tools.system

object AccessibilityProviderInstaller {
    @Volatile private var cachedInstalled: Boolean? = null

    fun isInstalled(): Boolean = cachedInstalled ?: true.also { cachedInstalled = it }

    fun clearCache() {
        cachedInstalled = null
    }
}
