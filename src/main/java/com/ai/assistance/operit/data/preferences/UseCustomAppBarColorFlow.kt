/*
 * Maps a Preferences flow to the USE_CUSTOM_APP_BAR_COLOR flag; every collect runs a new upstream
 * collection through UseCustomAppBarColorCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UseCustomAppBarColorFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(UseCustomAppBarColorCollector(collector))
    }
}
