/*
 * Shows the workspace menu button's icon, switching between a close glyph and a more-options glyph
 * according to whether the menu is open, with a localized content description that matches the
 * current state.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

@Composable
private fun ExpandableFabMenuIcon(isExpanded: Boolean) {
    // Both the image and the spoken label are picked from the same flag, so they never disagree.
    Icon(
            imageVector = if (isExpanded) Icons.Default.Close else Icons.Default.MoreVert,
            contentDescription =
                    stringResource(
                            if (isExpanded) R.string.workspace_close_menu
                            else R.string.workspace_open_menu
                    )
    )
}
