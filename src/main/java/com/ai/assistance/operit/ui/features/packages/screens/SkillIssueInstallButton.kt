/*
 * Draws the round icon button on a skill issue card, picking its icon from install progress and
 * issue state, and calls onInstall only when an install can start.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.data.api.GitHubIssue

// Install button
@Composable
fun SkillIssueInstallButton(
    circleSize: Dp,
    issue: GitHubIssue,
    isInstalled: Boolean,
    isInstalling: Boolean,
    onInstall: () -> Unit,
    contentColor: Color
) {
    IconButton(
        onClick = {
            if (issue.state == "open" && !isInstalled && !isInstalling) {
                onInstall()
            }
        },
        modifier = Modifier.size(circleSize)
    ) {
        // Branch order sets priority: an install in progress shows the spinner even if the skill
        // is also marked installed, and installed wins over the state check, so a closed but
        // installed issue shows a check.
        when {
            isInstalling ->
                    CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = contentColor,
                            strokeWidth = 2.dp
                    )
            isInstalled ->
                    Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription =
                                    null,
                            modifier =
                                    Modifier.size(18.dp),
                            tint =
                                    contentColor
                    )
            // Only the exact lowercase state "open" gets the download icon; any other state, such
            // as closed, falls through to the info icon, whose button does nothing on click.
            issue.state ==
                    "open" ->
                    Icon(
                            imageVector =
                                    Icons.Default
                                            .Download,
                            contentDescription =
                                    null,
                            modifier =
                                    Modifier.size(18.dp),
                            tint =
                                    contentColor
                    )
            else ->
                    Icon(
                            imageVector =
                                    Icons.Default
                                            .Info,
                            contentDescription =
                                    null,
                            modifier =
                                    Modifier.size(18.dp),
                            tint =
                                    contentColor
                    )
        }
    }
}
