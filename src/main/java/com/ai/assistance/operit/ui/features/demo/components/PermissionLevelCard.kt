/*
 * Lets the user browse the permission levels and make one the preferred level. Chips change only a
 * local displayed level; the description animates to it. Below it comes the not-supported content,
 * nothing when it is already preferred, or a button. The button saves straight away through
 * savePermissionLevel, except for ROOT, which first opens a dialog whose confirm stays disabled
 * while confirmError is true. displayed is keyed on preferredLevel, so a new preferred level from
 * the caller resets the selection to it.
 */
package com.ai.assistance.operit.ui.features.demo.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.system.AndroidPermissionLevel
import com.ai.assistance.operit.ui.features.demo.wizards.WarningFieldContent
import kotlinx.coroutines.launch

/** Name of each level as shown in the app. */
val AndroidPermissionLevel.titleResId: Int
    get() = when (this) {
        // An exhaustive when: a new enum entry does not compile until it gets a title here and a
        // description below.
        AndroidPermissionLevel.STANDARD -> R.string.permission_level_standard
        AndroidPermissionLevel.ACCESSIBILITY -> R.string.permission_level_accessibility
        AndroidPermissionLevel.ADMIN -> R.string.permission_level_admin
        AndroidPermissionLevel.DEBUGGER -> R.string.permission_level_debugger
        AndroidPermissionLevel.ROOT -> R.string.permission_level_root
    }

@Composable
fun PermissionLevelVisualDescription(level: AndroidPermissionLevel) {
    // Same level-to-resource mapping as titleResId, but for the longer description strings.
    Text(
        stringResource(
            when (level) {
                AndroidPermissionLevel.STANDARD -> R.string.permission_level_standard_desc
                AndroidPermissionLevel.ACCESSIBILITY -> R.string.permission_level_accessibility_desc
                AndroidPermissionLevel.ADMIN -> R.string.permission_level_admin_desc
                AndroidPermissionLevel.DEBUGGER -> R.string.permission_level_debugger_desc
                AndroidPermissionLevel.ROOT -> R.string.permission_level_root_desc
            }
        ),
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * Pick a level, read what it does, and make it the preferred one; root asks to type CONFIRM
 * first. A level that is not available here shows the not-supported row instead of the button.
 */
@Composable
fun PermissionLevelCard(
    preferredLevel: AndroidPermissionLevel,
    availableLevels: Set<AndroidPermissionLevel>,
    onPermissionLevelSet: (AndroidPermissionLevel) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on preferredLevel: when the caller passes a new one, this state is recreated with it,
    // dropping any other chip the user had picked.
    val displayed = remember(preferredLevel) { mutableStateOf(preferredLevel) }
    val showRootWarning = remember { mutableStateOf(false) }
    val confirmText = remember { mutableStateOf("") }
    // Starts true, so the root confirm button is disabled until the value becomes false.
    val confirmError = remember { mutableStateOf(true) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // entries lists every level, including ones missing from availableLevels, so
                // unavailable levels can still be picked and read about.
                items(AndroidPermissionLevel.entries) { level ->
                    FilterChip(
                        selected = displayed.value == level,
                        onClick = { displayed.value = level },
                        label = { Text(stringResource(level.titleResId)) }
                    )
                }
            }
            // targetState is the displayed level, so each chip change swaps the description with
            // an animation.
            AnimatedContent(targetState = displayed.value, label = "permission_level", content = ComposableSingletonsPermissionLevelCard.levelDescriptionContent)
            // Branches are tried in order: availability first, so a preferred level that is not
            // available shows the not-supported content rather than nothing.
            when {
                displayed.value !in availableLevels -> ComposableSingletonsPermissionLevelCard.versionNotSupportedContent()
                displayed.value == preferredLevel -> ComposableSingletonsPermissionLevelCard.emptyContent()
                else -> Button(
                    onClick = {
                        if (displayed.value == AndroidPermissionLevel.ROOT) {
                            // Input and error flag are reset on every opening, so an earlier
                            // CONFIRM does not carry over into the next dialog.
                            confirmText.value = ""
                            confirmError.value = true
                            showRootWarning.value = true
                        } else {
                            // The MutableState displayed itself is passed, not its current value.
                            scope.launch { savePermissionLevel(context, onPermissionLevelSet, displayed) }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsPermissionLevelCard.setAsCurrentLevelContent
                )
            }
        }
    }
    // Shown while showRootWarning is true; dismissing only clears the flag and saves nothing, and
    // confirming closes the dialog before the save is launched.
    if (showRootWarning.value) {
        AlertDialog(
            onDismissRequest = { showRootWarning.value = false },
            text = {
                WarningFieldContent(
                    warningMessage = stringResource(R.string.permission_level_root_warning),
                    confirmText = confirmText,
                    isError = confirmError,
                    warningInputError = stringResource(R.string.permission_level_root_warning_input)
                )
            },
            confirmButton = {
                TextButton(
                    enabled = !confirmError.value,
                    onClick = {
                        showRootWarning.value = false
                        scope.launch { savePermissionLevel(context, onPermissionLevelSet, displayed) }
                    },
                    content = ComposableSingletonsDialogComponents.confirmButtonContent
                )
            }
        )
    }
}
