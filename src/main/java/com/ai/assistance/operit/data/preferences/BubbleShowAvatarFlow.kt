/*
 * Adapts a Preferences flow into a Boolean flow of avatar visibility by wrapping each downstream
 * collector in BubbleShowAvatarCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Internal flow implementation for bubble avatar visibility preference */
internal class BubbleShowAvatarFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits once per upstream snapshot, even when the flag is unchanged from the previous one.
        flow.collect(BubbleShowAvatarCollector(collector))
    }
}
