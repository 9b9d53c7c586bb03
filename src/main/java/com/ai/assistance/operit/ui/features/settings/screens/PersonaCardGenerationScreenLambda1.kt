/*
 * Provides a shared callback object whose invocation does nothing at all.
 */
package com.ai.assistance.operit.ui.features.settings.screens

internal object PersonaCardGenerationScreenLambda1 : () -> Unit {
    override fun invoke() { // Empty callback
    }
}
