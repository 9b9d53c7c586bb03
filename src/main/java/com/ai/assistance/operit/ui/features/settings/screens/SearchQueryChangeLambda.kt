/*
 * Writes each new query straight into searchQuery, so composables reading its value see the
 * update.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class SearchQueryChangeLambda(
    private val searchQuery: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(query: String) {
        searchQuery.value = query
    }
}
