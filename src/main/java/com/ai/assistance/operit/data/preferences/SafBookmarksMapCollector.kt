/*
 * Turns each stored preferences snapshot into a list of SafBookmark values decoded from a JSON
 * array string. The list is forwarded to the wrapped downstream collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class SafBookmarksMapCollector(
    private val thisUnsafeFlow: FlowCollector<List<ApiPreferences.SafBookmark>>,
    private val apiPreferences: ApiPreferences,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // With no stored value, the default "[]" decodes to an empty list, so the downstream still
        // receives a list.
        val json = value[ApiPreferences.SAF_BOOKMARKS_JSON] ?: "[]"
        // Unparseable stored data yields an empty list
        val bookmarks = runCatching {
            Json.decodeFromString(ListSerializer(ApiPreferences.SafBookmark.serializer()), json)
        }.getOrElse { emptyList() }
        thisUnsafeFlow.emit(bookmarks)
    }
}
