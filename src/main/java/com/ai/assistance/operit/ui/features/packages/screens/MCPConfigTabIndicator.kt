/*
 * Draws the tab row's secondary underline under the selected import tab, placed by the TabPosition
 * list the tab row supplies.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class MCPConfigTabIndicator(
    private val importTabIndex: MutableState<Int>
) {
    @Composable
    operator fun invoke(tabPositions: List<TabPosition>) =
        run {
            // An index past the end of tabPositions, such as 3 with only three tabs, draws no
            // indicator instead of throwing.
            if (importTabIndex.value < tabPositions.size) {
                TabRowDefaults.SecondaryIndicator(
                    modifier = with(TabRowDefaults) {
                        Modifier.tabIndicatorOffset(tabPositions[importTabIndex.value])
                    }
                )
            }
        }
}
