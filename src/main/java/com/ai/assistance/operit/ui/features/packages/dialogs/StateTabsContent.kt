/*
 * Draws Compose tabs whose selection lives in one shared MutableState index. Each tab is marked
 * selected by comparing that index with its own, and clicking it hands the index to an action
 * object that writes the shared state. Handlers are remembered, so recompositions reuse the same
 * objects instead of building new ones.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ai.assistance.operit.core.tools.ToolPackageState

/**
 * Renders the state tabs: a first tab at index 0 labelled from [activeStateId],
 * followed by one tab per available [ToolPackageState] at index position + 1.
 */
internal class StateTabsContent(
        private val selectedTabIndex: MutableState<Int>,
        private val states: List<ToolPackageState>,
        private val activeStateId: String?
) {
  @Composable
  operator fun invoke() {
    // The first tab's handler is keyed only on the state object, because its index is fixed at 0.
    Tab(
            selected = selectedTabIndex.value == 0,
            onClick = remember(selectedTabIndex) { SelectAllTabAction(selectedTabIndex) },
            content = { ActiveStateTabLabel(activeStateId = activeStateId) }
    )

    // With three states, the tabs run 0 to 3, and the state at list position 1 sits at tab index
    // 2.
    states.forEachIndexed { index, state ->
      val tabIndex = index + 1
      // This flag only changes the label. A state matching activeStateId keeps its offset tab, so
      // that tab and tab 0 can both name the active state.
      val isActiveState = activeStateId == state.id
      Tab(
              selected = selectedTabIndex.value == tabIndex,
              onClick = remember(selectedTabIndex, tabIndex) { SelectTabAction(tabIndex, selectedTabIndex) },
              content = { StateTabLabel(state = state, isActive = isActiveState) }
      )
    }
  }
}
