/*
 * Maps a Preferences flow to the custom app bar color; each collect starts a fresh upstream
 * collection through CustomAppBarColorCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CustomAppBarColorFlow(private val flow: Flow<Preferences>) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        flow.collect(CustomAppBarColorCollector(collector))
    }
}
