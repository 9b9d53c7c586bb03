package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.PackageTool
import com.ai.assistance.operit.core.tools.ToolPackage
import com.ai.assistance.operit.core.tools.ToolPackageState

/** Selects the first tab: every tool of the package. */
internal class SelectAllTabAction(private val selectedTabIndex: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        selectedTabIndex.value = 0
    }
}

/** Selects the tab of one state (tab index = state index + 1). */
internal class SelectTabAction(private val tabIndex: Int, private val selectedTabIndex: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        selectedTabIndex.value = tabIndex
    }
}

/** Label of the first tab: all tools, and which state is active. */
@Composable
internal fun ActiveStateTabLabel(activeStateId: String?) {
    val label = if (activeStateId.isNullOrBlank()) stringResource(R.string.pkg_state_tab_all)
    else stringResource(R.string.pkg_state_tab_all_active, activeStateId)
    Text(label, modifier = Modifier.padding(8.dp))
}

/** Label of a state's tab; the active state's in bold. */
@Composable
internal fun StateTabLabel(state: ToolPackageState, isActive: Boolean) {
    Text(state.id, modifier = Modifier.padding(8.dp), fontWeight = if (isActive) FontWeight.Bold else null)
}

/** Tools shown under a state tab: tab 0 the package's tools, tab i + 1 the tools of state i. */
internal fun toolsForStateTab(toolPackage: ToolPackage?, tabIndex: Int): List<PackageTool> =
    if (tabIndex == 0) toolPackage?.tools.orEmpty()
    else toolPackage?.states?.getOrNull(tabIndex - 1)?.tools.orEmpty()
