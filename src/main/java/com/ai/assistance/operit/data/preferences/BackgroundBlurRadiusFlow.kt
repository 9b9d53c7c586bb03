/*
 * Adapts a Preferences flow into a Float flow of blur radius values by routing its snapshots
 * through BackgroundBlurRadiusCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Internal flow implementation for background blur radius preference */
internal class BackgroundBlurRadiusFlow(private val flow: Flow<Preferences>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        // A new collector wraps each downstream collector, so separate collections stay
        // independent.
        flow.collect(BackgroundBlurRadiusCollector(collector))
    }
}
