/*
 * Draws one lazy-list row by taking the list element at the given index and showing it as a record
 * card.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.processlimit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ProcessLimitItemContent(private val list: List<*>) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each element must be a ProcessLimitRecord, or this cast throws a ClassCastException.
        val record = list[index] as ProcessLimitRecord
        OperationRecordCard(record)
    }
}
