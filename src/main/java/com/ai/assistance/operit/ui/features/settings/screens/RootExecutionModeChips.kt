/*
 * Adds three filter chips to a flow row, one each for AUTO, FORCE_LIBSU and FORCE_EXEC, labeled
 * with the enum constant names. Selection is read from the shared rootExecutionMode state. Each
 * click goes to its own handler, built from the same scope and success flag.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ai.assistance.operit.data.preferences.RootCommandExecutionMode

import kotlinx.coroutines.CoroutineScope

// One chip per root command execution mode; the chip of the current mode is selected.
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun FlowRowScope.RootExecutionModeChips(
    rootExecutionMode: State<RootCommandExecutionMode>,
    scope: CoroutineScope,
    showSaveSuccessMessage: MutableState<Boolean>,
) {
    // If the state holds AUTO, only this chip is selected, because the other two comparisons are
    // false.
    FilterChip(
        selected = rootExecutionMode.value == RootCommandExecutionMode.AUTO,
        onClick = SetRootModeAutoClick(scope, showSaveSuccessMessage),
        label = { Text(RootCommandExecutionMode.AUTO.name) },
    )
    // The selected test and the click handler must name the same mode, so FORCE_LIBSU pairs with
    // SetRootModeLibsuClick.
    FilterChip(
        selected = rootExecutionMode.value == RootCommandExecutionMode.FORCE_LIBSU,
        onClick = SetRootModeLibsuClick(scope, showSaveSuccessMessage),
        label = { Text(RootCommandExecutionMode.FORCE_LIBSU.name) },
    )
    FilterChip(
        selected = rootExecutionMode.value == RootCommandExecutionMode.FORCE_EXEC,
        onClick = SetRootModeExecClick(scope, showSaveSuccessMessage),
        label = { Text(RootCommandExecutionMode.FORCE_EXEC.name) },
    )
}
