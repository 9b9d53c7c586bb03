/*
 * Maps a Preferences flow to the TOOLBAR_TRANSPARENT flag; every collect runs a new upstream
 * collection through ToolbarTransparentCollector, one value per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ToolbarTransparentFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ToolbarTransparentCollector(collector))
    }
}
