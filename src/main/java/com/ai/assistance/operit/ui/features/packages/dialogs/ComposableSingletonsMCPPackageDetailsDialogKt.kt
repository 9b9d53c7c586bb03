/*
 * Holds six fixed composables, each built once and reused because none reads outside state. Three
 * take a LazyItemScope receiver and fit items of a lazy list: a bold tool-list heading, a loading
 * spinner and a message for when no tools are available. The other three are row-scoped button
 * labels for close, run and cancel.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

internal object `ComposableSingletons$MCPPackageDetailsDialogKt` {
    internal val `lambda$617516594`: @Composable LazyItemScope.() -> Unit = {
        Text(stringResource(R.string.pkg_tool_list), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    }

    /**
     * The first padding argument sets the horizontal padding, so the box gets 0dp at the sides and
     * 24dp above and below. fillMaxWidth with Center alignment centers the spinner across the full
     * width of that band.
     */
    internal val `lambda$-930821197`: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxWidth().padding(0.dp, vertical = 24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
    }

    /**
     * The localized message goes to MCPEmptyToolsCard as its only argument.
     */
    internal val `lambda$-488531525`: @Composable LazyItemScope.() -> Unit = {
        MCPEmptyToolsCard(stringResource(R.string.mcp_no_available_tools))
    }

    internal val `lambda$1314822611`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.pkg_close))
    }

    /**
     * labelMedium gives the run label its own type style. The close and cancel labels keep Text's
     * default style.
     */
    internal val `lambda$1690436637`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.run),
            style = MaterialTheme.typography.labelMedium,
        )
    }

    internal val `lambda$-1090671598`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }
}
