/*
 * Callable object that clears the search by passing the shared query state and an empty string to
 * writeSearchQuery.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class ClearSearchAction(
    private val searchQuery: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        writeSearchQuery(searchQuery, "")
    }
}
