/*
 * Supplier that returns the wrapped scroll state's current pixel offset on each call.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.foundation.ScrollState

class ScrollValueProvider(
    private val scrollState: ScrollState
) : Function0<Int> {
    override fun invoke(): Int = scrollState.value
}
