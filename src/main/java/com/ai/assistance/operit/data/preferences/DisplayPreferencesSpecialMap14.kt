/*
 * Turns a Preferences flow into an Int flow of screenshot quality, one value per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 将偏好设置流映射为截图质量
 */
class DisplayPreferencesSpecialMap14(private val flow: Flow<Preferences>) : Flow<Int> {
    public override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect call subscribes upstream anew through a new adapter.
        flow.collect(DisplayPreferencesSpecialMap14Collector(collector))
    }
}
