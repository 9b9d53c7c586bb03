/*
 * Turns a Preferences flow into a Boolean flow for hiding the runtime task view, one value per
 * snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 将偏好设置流映射为隐藏运行时任务视图开关
 */
class DisplayPreferencesSpecialMap12(private val flow: Flow<Preferences>) : Flow<Boolean> {
    public override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call subscribes upstream anew.
        flow.collect(DisplayPreferencesSpecialMap12Collector(collector))
    }
}
