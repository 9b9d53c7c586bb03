/*
 * Turns each Preferences snapshot into the category list, with built-in categories first in their
 * defined order and custom ones after them, sorted alphabetically.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class AllCategoriesMapFlowCollector(
    private val downstream: FlowCollector<List<String>>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // If no set is stored, every built-in emotion counts as present.
        val allCategoriesSet = value[CustomEmojiPreferences.ALL_CATEGORIES] ?: CustomEmojiPreferences.BUILTIN_EMOTIONS.toSet()
        
        // 保持内置分类在前，自定义分类在后
        val builtInList = CustomEmojiPreferences.BUILTIN_EMOTIONS.filter { allCategoriesSet.contains(it) }
        // String sorting is case-sensitive, so a custom "Z" sorts before "a".
        val customList = allCategoriesSet.filter { !CustomEmojiPreferences.BUILTIN_EMOTIONS.contains(it) }.sorted()
        
        downstream.emit(builtInList + customList)
    }
}
