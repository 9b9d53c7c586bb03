/*
 * Suspends while the denylist repository refreshes itself from its remote source, so it must be
 * called from a coroutine.
 */
package com.ai.assistance.operit.ui.main

import com.ai.assistance.operit.data.security.PluginDenylistRepository

suspend fun refreshPluginDenylist(pluginDenylistRepository: PluginDenylistRepository) {
    pluginDenylistRepository.refreshFromRemote()
}
