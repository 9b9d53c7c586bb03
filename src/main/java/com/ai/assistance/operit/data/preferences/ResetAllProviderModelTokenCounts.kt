/*
 * Clears the token and request counters of every provider model by deleting each key whose name
 * starts with one of the four counter prefixes.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/**
 * The keys are gathered into a separate list before any removal, so nothing is removed while the
 * key set is being filtered.
 */
@Suppress("unused")
internal suspend fun ApiPreferences.resetAllProviderModelTokenCounts(preferences: MutablePreferences) {
    // 获取所有以token_input_, token_output_, token_cached_input_和request_count_开头的偏好设置键
    val keysToRemove = preferences.asMap().keys.filter { key ->
        key.name.startsWith("token_input_") ||
            key.name.startsWith("token_output_") ||
            key.name.startsWith("token_cached_input_") ||
            key.name.startsWith("request_count_")
    }

    // 删除这些键
    keysToRemove.forEach { key ->
        preferences.remove(key)
    }
}
