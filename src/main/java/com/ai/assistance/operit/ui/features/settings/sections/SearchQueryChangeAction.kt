/*
 * Text-change callback that forwards each new query string, unchanged, to writeSearchQuery
 * together with the shared search state.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class SearchQueryChangeAction(
    private val searchQuery: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        writeSearchQuery(searchQuery, it)
    }
}
