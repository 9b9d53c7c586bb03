/*
 * Walks the user through a six-page pager that changes pages only through buttons, reading
 * permission state and the chosen tool permission level from PermissionGuideViewModel's UiState.
 * Each grant goes through an activity-result launcher, and whatever the outcome the view model
 * re-reads what is granted, so the rows update when the user comes back. The bottom bar moves
 * between pages through suspend helpers launched in the screen's coroutine scope. The guide ends
 * only when the view model reports a saved level, which triggers onComplete.
 */
package com.ai.assistance.operit.ui.features.permission.screens

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ai.assistance.operit.R
import com.ai.assistance.operit.ui.features.permission.viewmodel.PermissionGuideViewModel
import com.ai.assistance.operit.ui.permissions.PermissionLevel
import kotlinx.coroutines.launch

/**
 * Pages 0–3 are IntroPage, 4 is BasicPermissionsPage and 5 is PermissionLevelPage; the page
 * numbers in the when below and in the warning dialog are fixed, so they must be kept in step with
 * this count.
 */
private const val PAGE_COUNT = 6

/**
 * The first-run guide: four pages about the app, the basic permissions (page 4, with a warning
 * when some are missing) and the tool permission level (page 5), saved when the user goes on.
 * The constant parts of its dialogs come from `ComposableSingletons$PermissionGuideScreenKt`.
 */
@Composable
fun PermissionGuideScreen(
    onComplete: () -> Unit,
    viewModel: PermissionGuideViewModel = viewModel(factory = PermissionGuideViewModel.Factory(LocalContext.current))
) {
    val context = LocalContext.current
    // Scrolling the pager suspends, so button clicks launch the page helpers in this scope, which
    // is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val pagerState = rememberPagerState(pageCount = { PAGE_COUNT })
    val uiState = viewModel.uiState.collectAsState()
    // True while the warning dialog at the bottom is shown; it is handed to the next-button
    // helper, and both dialog buttons set it back to false.
    val showPermissionWarning = remember { mutableStateOf(false) }
    // The grant result itself is not read; refreshPermissions checks every permission again, so a
    // partial or denied grant is shown as it is.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        viewModel.refreshPermissions()
    }
    // The overlay grant is a system settings screen with no permission result, so the state is
    // re-read when that activity returns.
    val overlayLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.refreshPermissions()
    }
    // Resolved during composition because stringResource is composable and cannot be called inside
    // the click lambdas.
    val nextText = stringResource(R.string.next_step)
    val skipText = stringResource(R.string.skip)
    val finishText = stringResource(R.string.finish_setup)
    val backText = stringResource(R.string.permission_guide_back)
    // Settled, not current: a focused button disabled mid-scroll hands focus to page 4, whose bring-into-view stops the scroll there.
    val isLastPage = pagerState.settledPage == PAGE_COUNT - 1

    // Runs again whenever the saved level changes; it stays null until savePermissionLevel's
    // coroutine has stored the level, so onComplete follows the finished save and not the click.
    LaunchedEffect(uiState.value.savedPermissionLevel) {
        if (uiState.value.savedPermissionLevel != null) onComplete()
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        // Swiping is off, so the page moves only through Skip, Back, Next and the warning dialog's
        // confirm button.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f), userScrollEnabled = false) { page ->
            when (page) {
                // Notifications and storage are asked for in one system prompt, and both rows
                // share onGrantRuntime, so tapping either asks for both; the overlay row opens the
                // system overlay settings for this package through a package: URI.
                4 -> BasicPermissionsPage(
                    notifications = uiState.value.notificationsGranted,
                    storage = uiState.value.storageGranted,
                    overlay = uiState.value.overlayGranted,
                    allGranted = uiState.value.allBasicPermissionsGranted,
                    onGrantRuntime = {
                        permissionLauncher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_EXTERNAL_STORAGE))
                    },
                    onGrantOverlay = {
                        overlayLauncher.launch(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName)))
                    }
                )
                // The nullable selection is passed through, so no radio is checked until the user
                // picks a level.
                5 -> PermissionLevelPage(uiState.value.selectedPermissionLevel, viewModel::selectPermissionLevel)
                else -> IntroPage(page)
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Disabled once the last page has settled, since there is nothing left to skip.
            TextButton(onClick = { scope.launch { scrollToFifthPage(pagerState) } }, enabled = !isLastPage) { Text(skipText) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Uses currentPage rather than settledPage, so Back appears as soon as the pager
                // starts to leave page 0.
                if (pagerState.currentPage > 0) {
                    OutlinedButton(onClick = { scope.launch { scrollToPreviousPage(pagerState) } }) { Text(backText) }
                }
                // On the last page the button reads Finish and stays disabled until a level is
                // chosen; on every other page it is enabled and reads Next.
                Button(
                    onClick = { scope.launch { advanceOrSavePermissionLevel(pagerState, viewModel, uiState, showPermissionWarning) } },
                    enabled = !isLastPage || uiState.value.selectedPermissionLevel != null
                ) { Text(if (isLastPage) finishText else nextText) }
            }
        }
    }

    // Confirming closes the dialog and moves the pager to page 5; dismissing only closes it and
    // leaves the pager where it is.
    if (showPermissionWarning.value) {
        AlertDialog(
            onDismissRequest = { showPermissionWarning.value = false },
            icon = `ComposableSingletons$PermissionGuideScreenKt`.`lambda$-973670972`,
            title = `ComposableSingletons$PermissionGuideScreenKt`.`lambda$-211789661`,
            text = `ComposableSingletons$PermissionGuideScreenKt`.`lambda$550091650`,
            confirmButton = {
                TextButton(
                    onClick = {
                        showPermissionWarning.value = false
                        scope.launch { pagerState.animateScrollToPage(5) }
                    },
                    content = `ComposableSingletons$PermissionGuideScreenKt`.`lambda$-802335945`
                )
            },
            dismissButton = {
                TextButton(onClick = { showPermissionWarning.value = false }, content = `ComposableSingletons$PermissionGuideScreenKt`.`lambda$-1725897016`)
            }
        )
    }
}

@Composable
private fun IntroPage(page: Int) {
    // Any page other than 0–2 gets the privacy texts; the pager sends only pages 0–3 here, so page
    // 3 is the privacy page.
    val (title, body) = when (page) {
        0 -> R.string.permission_guide_welcome_title to R.string.permission_guide_welcome_body
        1 -> R.string.permission_guide_chat_title to R.string.permission_guide_chat_body
        2 -> R.string.permission_guide_tools_title to R.string.permission_guide_tools_body
        else -> R.string.permission_guide_privacy_title to R.string.permission_guide_privacy_body
    }
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(title), style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(body), style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(top = 12.dp))
    }
}

@Composable
private fun BasicPermissionsPage(
    notifications: Boolean,
    storage: Boolean,
    overlay: Boolean,
    allGranted: Boolean,
    onGrantRuntime: () -> Unit,
    onGrantOverlay: () -> Unit
) {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.permission_guide_basic_title), style = MaterialTheme.typography.headlineSmall)
        PermissionRow(stringResource(R.string.permission_guide_notifications), notifications, onGrantRuntime)
        PermissionRow(stringResource(R.string.permission_guide_storage), storage, onGrantRuntime)
        PermissionRow(stringResource(R.string.permission_guide_overlay), overlay, onGrantOverlay)
        // The content below the rows appears, animated, only when all three permissions are
        // granted, and hides again if refreshPermissions finds one missing.
        AnimatedVisibility(visible = allGranted, content = `ComposableSingletons$PermissionGuideScreenKt`.`lambda$-999024897`)
    }
}

@Composable
private fun PermissionRow(label: String, granted: Boolean, onGrant: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f))
        // A granted permission shows a label instead of a button, so it cannot be requested again
        // from this row.
        if (granted) Text(stringResource(R.string.permission_guide_granted), color = MaterialTheme.colorScheme.primary)
        else TextButton(onClick = onGrant) { Text(stringResource(R.string.permission_guide_grant) + " " + label) }
    }
}

@Composable
private fun PermissionLevelPage(selected: PermissionLevel?, onSelect: (PermissionLevel) -> Unit) {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.permission_guide_level_title), style = MaterialTheme.typography.headlineSmall)
        // One row per enum entry in declaration order; the when below names all three entries, so
        // each new PermissionLevel entry also needs its own string there.
        PermissionLevel.values().forEach { level ->
            Row(
                modifier = Modifier.fillMaxWidth().selectable(selected = selected == level, onClick = { onSelect(level) }).padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The row's selectable and the radio button both call onSelect, so a tap anywhere
                // on the row picks that level.
                RadioButton(selected = selected == level, onClick = { onSelect(level) })
                Text(
                    stringResource(
                        when (level) {
                            PermissionLevel.ALLOW -> R.string.permission_guide_level_allow
                            PermissionLevel.ASK -> R.string.permission_guide_level_ask
                            PermissionLevel.FORBID -> R.string.permission_guide_level_forbid
                        }
                    )
                )
            }
        }
    }
}
