/*
 * On each call, reads the current context-length and max-context-length text fields and returns
 * them as a (context, max) pair, the same shape that ContextLengthSaveAction destructures.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class ContextLengthPairProvider(
        private val contextLengthInputDelegate: MutableState<String>,
        private val maxContextLengthInputDelegate: MutableState<String>
) : () -> Pair<String, String> {
    override fun invoke(): Pair<String, String> =
            Pair(
                    contextLengthInputDelegate.value,
                    maxContextLengthInputDelegate.value
            )
}
