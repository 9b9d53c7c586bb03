/*
 * Turns preference snapshots into a Boolean stream; each collect routes every snapshot through
 * ReplyNotificationSoundFlowCollector to extract the reply sound setting.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReplyNotificationSoundFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ReplyNotificationSoundFlowCollector(collector))
    }
}
