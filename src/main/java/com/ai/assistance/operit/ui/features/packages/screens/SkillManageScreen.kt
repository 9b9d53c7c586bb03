/*
 * Lets the signed-in user manage the skills they published: list them, open one, edit it, remove
 * it after confirmation, or publish a new one. Screen state lives in four remembered holders: the
 * issue awaiting removal, the issue being edited, and the visibility of the publish dialog and the
 * sign-in dialog. The list's item callbacks write into these holders, and the dialogs below the
 * column read them. The published list is reloaded whenever the signed-in login changes.
 * SkillPublishDialog serves both creation and editing, chosen by whether editing is null, and it
 * reacts to the Result the view model returns.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel
import com.ai.assistance.operit.ui.features.packages.screens.skill.viewmodel.SkillMarketViewModel
import com.ai.assistance.operit.ui.features.packages.utils.SkillIssueParser
import kotlinx.coroutines.launch

/**
 * Lazy list key for an issue. Issue numbers must be unique within the list, because duplicate keys
 * make the lazy list fail.
 */
internal fun issueKey(issue: GitHubIssue): Any = issue.number

internal fun issueDetailClick(onNavigateToDetail: (GitHubIssue) -> Unit, issue: GitHubIssue): () -> Unit = { onNavigateToDetail(issue) }

internal fun issueEditClick(onNavigateToEdit: (GitHubIssue) -> Unit, issue: GitHubIssue): () -> Unit = { onNavigateToEdit(issue) }

/**
 * Storing the issue in the holder is all it takes to open the removal dialog, which composes
 * whenever the holder is non-null.
 */
internal fun deleteIssueClick(issue: GitHubIssue, showDeleteDialog: MutableState<GitHubIssue?>): () -> Unit = { showDeleteDialog.value = issue }

@Composable
internal fun RowScope.skillEditButtonText() = ComposableSingletonsSkillManageScreenKt4(this)

@Composable
internal fun RowScope.skillDeleteButtonText() = ComposableSingletonsSkillManageScreenKt5(this)

/**
 * The signed-in user's published skills: open, edit or remove (with confirmation) each one, and
 * publish a new one. Without a GitHub sign-in it offers the sign-in.
 */
@Composable
fun SkillManageScreen(
    viewModel: SkillMarketViewModel,
    loginViewModel: MCPMarketViewModel,
    onBack: () -> Unit,
    onNavigateToDetail: (GitHubIssue) -> Unit
) {
    val scope = rememberCoroutineScope()
    val user by viewModel.currentUser.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // Kept as a State object rather than unwrapped, and handed on as such to the list content.
    val published = viewModel.userPublishedSkills.collectAsState()
    // Non-null while a removal awaits confirmation, and holds the issue to remove.
    val showDeleteDialog = remember { mutableStateOf<GitHubIssue?>(null) }
    // The issue opened for editing, or null when the publish dialog should create a new skill.
    val editing = remember { mutableStateOf<GitHubIssue?>(null) }
    val showPublishDialog = remember { mutableStateOf(false) }
    val showLoginDialog = remember { mutableStateOf(false) }

    // Keyed on the login, so signing in, signing out or switching accounts reloads the list; it
    // also runs once on first display.
    LaunchedEffect(user?.login) { viewModel.loadUserPublishedSkills() }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text(stringResource(R.string.market_back)) }
            Text(stringResource(R.string.skill_my_skills), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            if (user != null) {
                // editing is reset before opening, so the dialog starts empty even if an edit was
                // opened earlier.
                IconButton(onClick = { editing.value = null; showPublishDialog.value = true }, content = ComposableSingletonsSkillManageScreenKt1)
            }
        }
        // Without a user, only the sign-in button is offered in place of the publish action.
        if (user == null) {
            Button(onClick = { showLoginDialog.value = true }, content = ComposableSingletonsSkillManageScreenKt2)
        } else {
            TextButton(onClick = { editing.value = null; showPublishDialog.value = true }, content = ComposableSingletonsSkillManageScreenKt3)
        }
        errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The edit callback sets the issue before showing the dialog, so the dialog's first
        // composition already sees the issue to edit.
        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxSize(),
            content = SkillManageScreenLazyColumnContent(
                published,
                onNavigateToDetail,
                { issue -> editing.value = issue; showPublishDialog.value = true },
                showDeleteDialog
            )
        )
    }

    // Shown while the holder has an issue, and the title names that skill. Outside clicks and
    // Cancel share DismissDeleteDialogLambda. Confirm hands the captured issue to
    // DeleteSkillConfirmLambda together with the scope, the holder and the view model.
    showDeleteDialog.value?.let { deleting ->
        AlertDialog(
            onDismissRequest = DismissDeleteDialogLambda(showDeleteDialog),
            title = { Text(stringResource(R.string.skill_remove_confirm, deleting.title)) },
            confirmButton = {
                TextButton(onClick = DeleteSkillConfirmLambda(scope, showDeleteDialog, viewModel, deleting)) {
                    Text(stringResource(R.string.remove))
                }
            },
            dismissButton = {
                TextButton(onClick = DismissDeleteDialogLambda(showDeleteDialog)) { Text(stringResource(R.string.cancel)) }
            }
        )
    }
    // The dialog leaves composition when hidden, so its remembered fields are dropped and the next
    // opening starts again from editing.
    if (showPublishDialog.value) {
        SkillPublishDialog(viewModel, editing.value) { showPublishDialog.value = false }
    }
    if (showLoginDialog.value) {
        // The sign-in dialog receives the visibility holder itself rather than a close callback.
        MarketLoginDialog(loginViewModel, showLoginDialog)
    }
}

/** Publishes a new skill, or edits [editing]: title, description and the skill's repository. */
@Composable
internal fun SkillPublishDialog(viewModel: SkillMarketViewModel, editing: GitHubIssue?, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Parsed skill info of the edited issue, or null when creating; it seeds the description and
    // repository fields.
    val info = remember(editing) { editing?.let { SkillIssueParser.parseSkillInfo(it) } }
    // These fields are remembered without keys, so they take their starting values only when the
    // dialog enters composition; later changes to editing do not reset them.
    val title = remember { mutableStateOf(editing?.title.orEmpty()) }
    val description = remember { mutableStateOf(info?.description.orEmpty()) }
    val repositoryUrl = remember { mutableStateOf(info?.repositoryUrl.orEmpty()) }
    // Disables the publish button while a request runs.
    val isPublishing = remember { mutableStateOf(false) }
    val failure = remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (editing == null) R.string.publish_new_skill else R.string.edit)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(title.value, { title.value = it }, label = { Text(stringResource(R.string.market_field_title)) }, singleLine = true)
                OutlinedTextField(description.value, { description.value = it }, label = { Text(stringResource(R.string.market_field_description)) })
                OutlinedTextField(repositoryUrl.value, { repositoryUrl.value = it }, label = { Text(stringResource(R.string.repo_link)) }, singleLine = true)
                failure.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            Button(
                enabled = !isPublishing.value,
                onClick = {
                    scope.launch {
                        isPublishing.value = true
                        // Creates a new skill when editing is null; otherwise it updates the
                        // existing one, identified by its issue number, with the current field
                        // values.
                        val result = if (editing == null) viewModel.publishSkill(title.value, description.value, repositoryUrl.value)
                        else viewModel.updateSkill(editing.number, title.value, description.value, repositoryUrl.value)
                        // Reset before the result is handled, so the button is enabled again after
                        // both success and failure.
                        isPublishing.value = false
                        // Success closes the dialog. Failure keeps it open and shows the
                        // exception's message, and shows nothing if that message is null.
                        result.onSuccess { onDismiss() }.onFailure { failure.value = it.message }
                    }
                }
            ) { Text(stringResource(R.string.market_publish)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}
