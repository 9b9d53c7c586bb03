/*
 * Turns a Preferences flow into a Boolean flow, one value per upstream snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 将偏好设置流映射为实验性虚拟显示开关
 */
class DisplayPreferencesSpecialMap11(private val flow: Flow<Preferences>) : Flow<Boolean> {
    public override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call subscribes upstream anew through a fresh adapter.
        flow.collect(DisplayPreferencesSpecialMap11Collector(collector))
    }
}
