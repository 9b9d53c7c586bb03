/*
 * Turns a Preferences flow into a String flow of screenshot format names, one per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 将偏好设置流映射为截图格式
 */
class DisplayPreferencesSpecialMap13(private val flow: Flow<Preferences>) : Flow<String> {
    public override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call subscribes upstream anew through a new adapter.
        flow.collect(DisplayPreferencesSpecialMap13Collector(collector))
    }
}
