/*
 * Provides a second shared callback object that does nothing when invoked.
 */
package com.ai.assistance.operit.ui.features.settings.screens

internal object PersonaCardGenerationScreenLambda2 : () -> Unit {
    override fun invoke() { // Empty callback
    }
}
