/*
 * Draws two tabs over one Int state; each tab is selected when the state equals its index, and
 * clicking it writes that index.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ConfigTabsContent(
    private val selectedConfigTabState: MutableState<Int>,
    private val firstTabText: @Composable () -> Unit,
    private val secondTabText: @Composable () -> Unit
) {
    @Composable
    operator fun invoke() {
        Tab(
            selected = selectedConfigTabState.value == 0,
            onClick = remember(selectedConfigTabState) { SelectConfigTabZero(selectedConfigTabState) },
            text = firstTabText
        )
        Tab(
            selected = selectedConfigTabState.value == 1,
            onClick = remember(selectedConfigTabState) { SelectConfigTabOne(selectedConfigTabState) },
            text = secondTabText
        )
    }
}
