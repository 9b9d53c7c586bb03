/*
 * Maps a Preferences flow to the custom status bar color; each collect starts its own upstream
 * collection via CustomStatusBarColorCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CustomStatusBarColorFlow(private val flow: Flow<Preferences>) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        flow.collect(CustomStatusBarColorCollector(collector))
    }
}
