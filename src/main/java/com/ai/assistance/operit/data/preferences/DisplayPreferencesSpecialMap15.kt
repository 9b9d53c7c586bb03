/*
 * Turns a Preferences flow into an Int flow of screenshot scale percent, one value per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 将偏好设置流映射为截图缩放百分比
 */
class DisplayPreferencesSpecialMap15(private val flow: Flow<Preferences>) : Flow<Int> {
    public override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect call subscribes upstream anew through a new adapter.
        flow.collect(DisplayPreferencesSpecialMap15Collector(collector))
    }
}
