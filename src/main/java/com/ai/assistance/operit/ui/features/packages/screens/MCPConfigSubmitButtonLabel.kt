/*
 * Draws the content of the import dialog's submit button inside the caller's RowScope. While
 * isImporting is true, it shows a 16 dp progress spinner and an 8 dp gap, then a label chosen by
 * the active tab. Both values are read from MutableState during composition, so changing either
 * one recomposes the button.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

internal class MCPConfigSubmitButtonLabel(
    private val isImporting: MutableState<Boolean>,
    private val importTabIndex: MutableState<Int>
) {
    @Composable
    operator fun invoke(scope: RowScope) =
        scope.run {
            if (isImporting.value) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                Spacer(modifier = Modifier.width(8.dp))
            }
            Text(
                when (importTabIndex.value) {
                    2 -> stringResource(R.string.connect)
                    3 -> stringResource(R.string.mcp_merge_config)
                    else -> stringResource(R.string.import_action)
                }
            )
        }
}
