/*
 * Closes an API key pool availability tester when the Compose disposable effect that returned this
 * object leaves composition.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.DisposableEffectResult
import com.ai.assistance.operit.api.chat.llmprovider.ApiKeyPoolAvailabilityTester

class KeyAvailabilityTesterDisposable(
    private val keyAvailabilityTester: ApiKeyPoolAvailabilityTester
) : DisposableEffectResult {
    override fun dispose() {
        keyAvailabilityTester.close()
    }
}
