/*
 * Turns a stream of preference snapshots into a Boolean stream of the USE_SYSTEM_THEME setting.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

// 使用系统主题开关Flow
class UseSystemThemeFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect starts its own upstream collection, so every snapshot produces exactly one
        // downstream emission.
        upstream.collect(UseSystemThemeFlowCollector(collector))
    }
}
