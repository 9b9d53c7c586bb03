/*
 * Renders one row of a lazy list of package categories. The index picks a category, and its
 * expanded flag is read from shared snapshot state. A CategoryCard then gets that flag, a toggle
 * callback and the selection and status maps.
 */
package com.ai.assistance.operit.terminal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class SetupScreenItemsContent(
    private val items: List<PackageCategory>,
    private val expandedCategories: SnapshotStateMap<String, Boolean>,
    private val selectedPackages: SnapshotStateMap<*, *>,
    private val categorySelectAll: SnapshotStateMap<*, *>,
    private val packageStatus: SnapshotStateMap<*, *>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items.
        val category = items[index]
        // A category with no entry in the map counts as collapsed.
        val isCategoryExpanded = expandedCategories[category.id] ?: false
        CategoryCard(
            category = category,
            isExpanded = isCategoryExpanded,
            onToggleExpand = {
                // Flip the expanded state of this category
                expandedCategories[category.id] = !(expandedCategories[category.id] ?: false)
            },
            selectedPackages = selectedPackages,
            categorySelectAll = categorySelectAll,
            packageStatus = packageStatus
        )
    }
}
