/*
 * Turns each Preferences snapshot into a blur radius and forwards it to the wrapped collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Internal collector for background blur radius preference */
internal class BackgroundBlurRadiusCollector(private val collector: FlowCollector<Float>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key falls back to 10f, so downstream always receives a value.
        val blurRadius = value[UserPreferencesManager.BACKGROUND_BLUR_RADIUS] ?: 10f
        collector.emit(blurRadius)
    }
}
