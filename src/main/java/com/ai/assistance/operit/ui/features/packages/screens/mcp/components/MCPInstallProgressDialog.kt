/*
 * Renders a modal Material 3 alert dialog that reports an MCP plugin operation, first as a live
 * progress stage and then as its final outcome. The caller drives it entirely through parameters.
 * It draws nothing when both installProgress and result are null. It shows the result whenever one
 * is present, and otherwise picks a layout from the current InstallProgress stage. Whether the
 * operation counts as finished (a Finished stage or any result) gates three things together:
 * back-press and outside-tap dismissal, the guarded dismiss callback, and which of the two buttons
 * appears. The operationType text is both shown to the user and compared against the localized
 * uninstall label to choose uninstall-specific wording.
 */
package com.ai.assistance.operit.ui.features.packages.screens.mcp.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.mcp.InstallProgress
import com.ai.assistance.operit.data.mcp.InstallResult

/** Dialog to show installation progress or final result */
@Composable
fun MCPInstallProgressDialog(
        installProgress: InstallProgress?,
        onDismissRequest: () -> Unit,
        result: InstallResult? = null,
        serverName: String = "",
        operationType: String = ""
) {
        // Only show dialog when there is a progress or a result
        if (installProgress == null && result == null) {
                // Returning before AlertDialog is called means nothing is composed, so the caller
                // hides the dialog simply by passing null for both values. Below this point at
                // least one of installProgress and result is non-null.
                return
        }

        // Allow dismiss if operation is finished OR if we have a result
        val canDismiss = installProgress is InstallProgress.Finished || result != null
        // Back press and taps outside the dialog are turned off while work is running, so the user
        // cannot close the dialog by those gestures mid-operation. Both turn on together once
        // canDismiss becomes true, for example when installProgress moves to Finished or a result
        // arrives.
        val dialogProperties =
                DialogProperties(
                        dismissOnBackPress = canDismiss,
                        dismissOnClickOutside = canDismiss
                )

        // Memorize the onDismissRequest callback to avoid recreating it on every recomposition
        val memoizedOnDismiss =
                remember(installProgress, result, onDismissRequest) {
                        { if (installProgress is InstallProgress.Finished || result != null) onDismissRequest() }
                }

        // The dialog receives the guarded memoizedOnDismiss, which repeats the finished test at
        // call time, so a dismiss request raised by the dialog window while work is running is
        // dropped. The lambda is rebuilt only when installProgress, result or onDismissRequest
        // changes, which keeps its captured values current. The confirm and dismiss button slots
        // use exactly opposite conditions, so exactly one of the two buttons is shown at any time.
        AlertDialog(
                onDismissRequest = memoizedOnDismiss,
                properties = dialogProperties,
                title = {
                        Text(
                                text =
                                        "$operationType $serverName"
                                )
                },
                text = {
                        Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                                // A result takes precedence over progress. If the caller passes
                                // both, for example a Downloading stage together with an Error,
                                // only the error is shown and the stage is ignored.
                                if (result != null) {
                                        // If operation is complete (success or error)
                                        when (result) {
                                                is InstallResult.Success -> {
                                                        // Uninstall is recognized by comparing operationType
                                                        // with the localized uninstall label, so the caller
                                                        // must pass that exact resource string for this
                                                        // branch to fire. Any other text, including a
                                                        // differently worded label, falls through to the
                                                        // generic success message and the plugin path
                                                        // display.
                                                        if (operationType ==
                                                                        stringResource(
                                                                                R.string.mcp_uninstall
                                                                        )
                                                        ) {
                                                                // Uninstall success shows a fixed message with no
                                                                // operation name and no path, because pluginPath is
                                                                // only read in the other branch.
                                                                Text(
                                                                        text =
                                                                                stringResource(
                                                                                        R.string.mcp_uninstall_success
                                                                                ),
                                                                        color = MaterialTheme.colorScheme.primary,
                                                                        style =
                                                                                MaterialTheme
                                                                                        .typography
                                                                                        .bodyLarge
                                                                )
                                                        } else {
                                                                // The generic success message formats operationType
                                                                // into the string resource, so the displayed wording
                                                                // follows whatever label the caller passed.
                                                                Text(
                                                                        text =
                                                                                stringResource(
                                                                                        R.string.mcp_operation_success,
                                                                                        operationType
                                                                                ),
                                                                        color = MaterialTheme.colorScheme.primary,
                                                                        style =
                                                                                MaterialTheme
                                                                                        .typography
                                                                                        .bodyLarge
                                                                )

                                                                // Show the plugin path for install
                                                                // success
                                                                if (result.pluginPath.isNotEmpty()) {
                                                                        // The 8 dp gap between the success line and the path
                                                                        // caption is added only inside the non-empty check,
                                                                        // so no stray space appears when there is no path to
                                                                        // show.
                                                                        Spacer(
                                                                                modifier =
                                                                                        Modifier.height(
                                                                                                8.dp
                                                                                        )
                                                                        )
                                                                        // The caption takes operationType as its format
                                                                        // argument, like the other operation-specific
                                                                        // strings in this dialog.
                                                                        Text(
                                                                                text =
                                                                                        stringResource(
                                                                                                R.string.mcp_plugin_installed_to,
                                                                                                operationType
                                                                                        ),
                                                                                style =
                                                                                        MaterialTheme
                                                                                                .typography
                                                                                                .bodyMedium
                                                                        )
                                                                        // The raw path is shown below the caption in a
                                                                        // smaller, muted, centered style. Long paths wrap
                                                                        // within the dialog width rather than being
                                                                        // shortened here.
                                                                        Text(
                                                                                text = result.pluginPath,
                                                                                style =
                                                                                        MaterialTheme
                                                                                                .typography
                                                                                                .bodySmall,
                                                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                                                textAlign = TextAlign.Center
                                                                        )
                                                                }
                                                        }
                                                }
                                                is InstallResult.Error -> {
                                                        // Errors reuse the operation label in the headline
                                                        // and switch to the theme's error color, which sets
                                                        // them apart from the primary-colored success text.
                                                        Text(
                                                                text =
                                                                        stringResource(
                                                                                R.string.mcp_operation_failed,
                                                                                operationType
                                                                        ),
                                                                color = MaterialTheme.colorScheme
                                                                            .error,
                                                                style =
                                                                        MaterialTheme.typography
                                                                                .bodyLarge
                                                        )
                                                        // The 8 dp gap separates the headline from the
                                                        // error's own message, which is shown verbatim in a
                                                        // muted color beneath it.
                                                        Spacer(modifier = Modifier.height(8.dp))
                                                        // The message comes straight from the Error result,
                                                        // so its language and detail depend on whichever
                                                        // code produced that result, not on this dialog's
                                                        // string resources.
                                                        Text(
                                                                text = (result as InstallResult.Error).message,
                                                                style =
                                                                        MaterialTheme.typography
                                                                                .bodyMedium,
                                                                color =
                                                                        MaterialTheme.colorScheme
                                                                                .onSurfaceVariant
                                                        )
                                                }
                                        }
                                } else {
                                        // This branch runs only when result is null. Binding the
                                        // stage to progress lets the Downloading and Extracting
                                        // branches read its progress field through smart casts.
                                        when (val progress = installProgress) {
                                                // Preparing is matched by equality rather than by
                                                // type and carries no percentage. A 48 dp spinner
                                                // inside 16 dp padding stands in for a progress
                                                // value that does not exist yet, followed by a label
                                                // naming the operation.
                                                InstallProgress.Preparing -> {
                                                        // Preparing display
                                                        Box(
                                                                modifier = Modifier.padding(16.dp),
                                                                contentAlignment = Alignment.Center
                                                        ) {
                                                                CircularProgressIndicator(
                                                                        modifier = Modifier.size(48.dp)
                                                                )
                                                        }
                                                        Text(
                                                                text =
                                                                        stringResource(
                                                                                R.string.mcp_preparing_operation,
                                                                                operationType
                                                                        ),
                                                                textAlign = TextAlign.Center,
                                                                style =
                                                                        MaterialTheme.typography
                                                                                .bodyMedium
                                                        )
                                                }
                                                is InstallProgress.Downloading -> {
                                                        // Download progress display
                                                        Text(
                                                                text =
                                                                        stringResource(
                                                                                R.string.mcp_downloading_plugin
                                                                        ),
                                                                textAlign = TextAlign.Center,
                                                                style =
                                                                        MaterialTheme.typography
                                                                                .bodyLarge
                                                        )
                                                        // The 16 dp gap is placed before the if, so it
                                                        // appears in both the determinate and the
                                                        // indeterminate layout.
                                                        Spacer(modifier = Modifier.height(16.dp))
                                                        // A non-negative value is treated as a percentage
                                                        // and shown as a filled bar plus numeric text, while
                                                        // a negative value signals unknown progress and
                                                        // falls through to the indeterminate bar. For
                                                        // example, progress 42 fills the bar to 42 / 100f =
                                                        // 0.42 and prints 42%, while -1 shows an animated
                                                        // bar with no number.
                                                        if (progress.progress >= 0) {
                                                                // Memorize the progress lambda to avoid rereading progress on every recomposition
                                                                val progressValue = remember(progress) {
                                                                    ({ (progress as InstallProgress.Downloading).progress / 100f })
                                                                }
                                                                // Determinate progress
                                                                LinearProgressIndicator(
                                                                        progress = progressValue,
                                                                        modifier = Modifier.fillMaxWidth()
                                                                )
                                                                // The label prints the raw integer value rather than
                                                                // the fraction passed to the bar, so no rounding is
                                                                // involved. With progress 42, both the bar and the
                                                                // text read as the same amount.
                                                                Text(
                                                                        text = "${progress.progress}%",
                                                                        modifier = Modifier.padding(top = 8.dp),
                                                                        style =
                                                                                MaterialTheme.typography
                                                                                        .bodyMedium
                                                                )
                                                        } else {
                                                                // Indeterminate progress
                                                                LinearProgressIndicator(
                                                                        modifier = Modifier.fillMaxWidth()
                                                                )
                                                        }
                                                }
                                                is InstallProgress.Extracting -> {
                                                        // Extraction progress
                                                        Text(
                                                                text =
                                                                        if (operationType ==
                                                                                        stringResource(
                                                                                                R.string.mcp_uninstall
                                                                                        )
                                                                        ) {
                                                                                // The Extracting stage is reused for uninstall,
                                                                                // where it shows a file deletion message instead.
                                                                                // The choice uses the same comparison against the
                                                                                // localized uninstall label as the success branch.
                                                                                stringResource(
                                                                                        R.string.mcp_deleting_files
                                                                                )
                                                                        } else {
                                                                                // Any operationType other than the uninstall label,
                                                                                // install or otherwise, gets the extraction message.
                                                                                stringResource(
                                                                                        R.string.mcp_extracting_files
                                                                                )
                                                                        },
                                                                textAlign = TextAlign.Center,
                                                                style =
                                                                        MaterialTheme.typography
                                                                                .bodyLarge
                                                        )
                                                        // As in the download branch, the gap comes first so
                                                        // both bar variants sit at the same distance below
                                                        // the message.
                                                        Spacer(modifier = Modifier.height(16.dp))
                                                        // The same convention applies here: a value from 0
                                                        // through 100 maps to a bar fraction by dividing by
                                                        // 100f, so 75 becomes 0.75, while a negative value
                                                        // selects the indeterminate bar.
                                                        if (progress.progress >= 0) {
                                                                // Memorize the progress lambda to avoid rereading progress on every recomposition
                                                                val progressValue = remember(progress) {
                                                                    ({ (progress as InstallProgress.Extracting).progress / 100f })
                                                                }
                                                                // Determinate progress
                                                                LinearProgressIndicator(
                                                                        progress = progressValue,
                                                                        modifier = Modifier.fillMaxWidth()
                                                                )
                                                                // The percentage text is drawn only with the
                                                                // determinate bar, 8 dp below it.
                                                                Text(
                                                                        text = "${progress.progress}%",
                                                                        modifier = Modifier.padding(top = 8.dp),
                                                                        style =
                                                                                MaterialTheme.typography
                                                                                        .bodyMedium
                                                                )
                                                        } else {
                                                                // Indeterminate progress
                                                                LinearProgressIndicator(
                                                                        modifier = Modifier.fillMaxWidth()
                                                                )
                                                        }
                                                }
                                                // Reaching Finished makes the dialog dismissible and
                                                // swaps the in-progress button for the confirm
                                                // button before any result arrives, so the user can
                                                // already close it at this stage.
                                                InstallProgress.Finished -> {
                                                        // Operation complete, but result not yet available
                                                        Text(
                                                                text =
                                                                        stringResource(
                                                                                R.string.mcp_operation_complete,
                                                                                operationType
                                                                        ),
                                                                color = MaterialTheme.colorScheme
                                                                            .primary,
                                                                textAlign = TextAlign.Center,
                                                                style =
                                                                        MaterialTheme.typography
                                                                                .bodyLarge
                                                        )
                                                }
                                                null -> {
                                                        // Initial state, no progress yet
                                                        Text(
                                                                text =
                                                                        stringResource(
                                                                                R.string.mcp_preparing
                                                                        ),
                                                                textAlign = TextAlign.Center,
                                                                style =
                                                                        MaterialTheme.typography
                                                                                .bodyLarge
                                                        )
                                                }
                                        }
                                }
                        }
                },
                confirmButton = {
                        // Only show confirm button when operation is completely finished
                        if (installProgress is InstallProgress.Finished || result != null) {
                                // The confirm button calls onDismissRequest directly instead of
                                // going through the guarded wrapper. The two agree because this
                                // button only exists when the guard would pass.
                                Button(onClick = onDismissRequest, content = `ComposableSingletons$MCPInstallProgressDialogKt`.lambda_1)
                        }
                },
                dismissButton = {
                        // Only show dismiss button while operation is in progress
                        if (installProgress !is InstallProgress.Finished && result == null) {
                                // Unlike back press and outside taps, this button calls
                                // onDismissRequest without the finished check. The caller
                                // therefore receives a dismiss request while the operation is
                                // still running and decides what that means.
                                TextButton(onClick = onDismissRequest) {
                                        // The button label is formatted with operationType,
                                        // telling the user which operation is still in progress.
                                        Text(
                                                text =
                                                        stringResource(
                                                                R.string.mcp_operation_in_progress,
                                                                operationType
                                                        )
                                        )
                                }
                        }
                }
        )
}
