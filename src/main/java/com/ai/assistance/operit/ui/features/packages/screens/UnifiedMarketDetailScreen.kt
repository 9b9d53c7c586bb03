/*
 * Shows one entry of the unified market and what the user can do with it: like it, install its
 * asset, open its author, read and post comments, and publish a new version when allowed. The
 * passed entry is shown at once and is replaced by the view model's copy once the view model
 * exposes one. Install state, comments and the loading and posting flags come from the detail view
 * model. The signed-in user comes from the login view model and decides ownership. The app's own
 * version is checked against the entry through appVersionCompatibility, which drives a warning
 * text.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.ai.assistance.operit.data.api.MarketV2Entry
import androidx.compose.ui.platform.LocalContext
import com.ai.assistance.operit.ui.features.packages.market.LocalArtifactInstallStateKind
import com.ai.assistance.operit.ui.features.packages.market.MarketAppVersionCompatibilityKind
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketDetailViewModel
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.publisherLogin
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.updatedTimestamp
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel
import kotlinx.coroutines.launch

/**
 * One market entry: its text and version, likes (like button), the download counter, the comments
 * with a field to post one, and for its publisher the way to publish a new version.
 */
@Composable
internal fun UnifiedMarketDetailScreen(
    entry: MarketV2Entry,
    viewModel: UnifiedMarketDetailViewModel,
    loginViewModel: MCPMarketViewModel,
    onBack: () -> Unit,
    onPublishVersion: (MarketV2Entry, Boolean) -> Unit,
    onOpenAuthor: (String) -> Unit = {}
) {
    val scope = rememberCoroutineScope()
    val shown by viewModel.entry.collectAsState()
    val comments by viewModel.comments.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isPosting by viewModel.isPostingComment.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val user by loginViewModel.currentUser.collectAsState()
    val commentText = remember { mutableStateOf("") }
    val showLoginDialog = remember { mutableStateOf(false) }
    val installState by viewModel.installState.collectAsState()
    val context = LocalContext.current
    // Read once while the screen stays composed; a null versionName becomes an empty string.
    val appVersion = remember { context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty() }

    // Loads when a different entry id arrives, handing the passed entry along with its id.
    LaunchedEffect(entry.id) { viewModel.load(entry.id, entry) }
    // The passed entry is shown until the view model exposes its own copy.
    val current = shown ?: entry
    // Keyed on current, so the install state is checked again whenever the shown entry changes,
    // such as when the view model's copy replaces the passed one.
    LaunchedEffect(current) { viewModel.refreshInstallState() }
    // Null when there is nothing to warn about; otherwise it holds the kind and both versions used
    // in the warning below.
    val compatibility = viewModel.appVersionCompatibility(current, appVersion)
    // True only with a signed-in user whose login equals the entry's publisher login; a null user
    // never counts as the owner.
    val isOwner = user != null && user?.login == current.publisherLogin()

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text(stringResource(R.string.market_back)) }
                Spacer(Modifier.weight(1f))
                MarketAccountButton(loginViewModel, showLoginDialog)
            }
            Text(current.title, style = MaterialTheme.typography.headlineSmall)
            Text(
                "@" + current.publisherLogin() + "  " + current.updatedTimestamp(),
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.clickable { onOpenAuthor(current.publisherLogin()) }
            )
            if (current.latestVersion.isNotBlank()) Text(stringResource(R.string.market_version_label, current.latestVersion))
            if (isLoading) CircularProgressIndicator(modifier = Modifier.padding(8.dp))
            errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // BELOW_MINIMUM gets the below-minimum text, and every other kind gets the
            // above-maximum text, both filled with the current and required versions.
            compatibility?.let {
                Text(
                    stringResource(
                        if (it.kind == MarketAppVersionCompatibilityKind.BELOW_MINIMUM) R.string.market_app_version_below_minimum
                        else R.string.market_app_version_above_maximum,
                        it.currentVersion, it.requiredVersion
                    ),
                    color = MaterialTheme.colorScheme.error
                )
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Sends the +1 reaction. The count shown is read from likes() on each
                // recomposition.
                Button(onClick = { scope.launch { viewModel.react("+1") } }) {
                    Text(stringResource(R.string.market_like_count, viewModel.likes()))
                }
                // The install button appears only for entries with an asset.
                if (current.asset != null) {
                    // Enabled only when nothing is installed or a variant of the same project is
                    // installed; exact installs and conflicts leave it disabled but still
                    // labelled. After installAsset returns, the entry is loaded again, so its
                    // shown stats are re-read.
                    Button(
                        enabled = installState.kind == LocalArtifactInstallStateKind.NOT_INSTALLED ||
                            installState.kind == LocalArtifactInstallStateKind.SAME_PROJECT_VARIANT_INSTALLED,
                        onClick = { scope.launch { viewModel.installAsset(); viewModel.load(current.id) } }
                    ) {
                        // The when covers all five install kinds, giving each state its own label.
                        val stateLabel = when (installState.kind) {
                            LocalArtifactInstallStateKind.NOT_INSTALLED -> R.string.install
                            LocalArtifactInstallStateKind.EXACT_INSTALLED -> R.string.installed
                            LocalArtifactInstallStateKind.SAME_PROJECT_VARIANT_INSTALLED -> R.string.market_install_state_variant_installed
                            LocalArtifactInstallStateKind.NAME_CONFLICT -> R.string.market_install_state_name_conflict
                            LocalArtifactInstallStateKind.BUILT_IN_CONFLICT -> R.string.market_install_state_built_in_conflict
                        }
                        // Downloads show as 0 when the entry has no stats.
                        Text(stringResource(stateLabel) + " · " + stringResource(R.string.market_download_count, current.stats?.downloads ?: 0))
                    }
                }
                // Shown to the owner, or to anyone when the entry allows public updates; isOwner
                // is passed along so the target knows which case applies.
                if (isOwner || current.allowPublicUpdates) {
                    TextButton(onClick = { onPublishVersion(current, isOwner) }) {
                        Text(stringResource(R.string.market_publish_version))
                    }
                }
            }
        }
        if (current.description.isNotBlank()) item { Text(current.description) }
        if (current.detail.isNotBlank()) {
            item {
                Text(stringResource(R.string.market_detail_about_title), style = MaterialTheme.typography.titleMedium)
                Text(current.detail)
            }
        }
        item {
            Text(stringResource(R.string.comments_with_count, comments.size), style = MaterialTheme.typography.titleMedium)
        }
        // Keyed by comment id, so ids must be unique within the list.
        items(comments, key = { it.id }) { comment ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(8.dp)) {
                    // A comment without an author shows only the @ sign.
                    Text("@" + (comment.author?.login ?: ""), style = MaterialTheme.typography.bodySmall)
                    Text(comment.body)
                }
            }
        }
        item {
            OutlinedTextField(
                value = commentText.value,
                onValueChange = { commentText.value = it },
                label = { Text(stringResource(R.string.market_comment_hint)) },
                modifier = Modifier.fillMaxWidth()
            )
            // Disabled while a comment is posting or the text is blank. The text is cleared only
            // on success, so a failed comment stays in the field for another try.
            Button(
                enabled = !isPosting && commentText.value.isNotBlank(),
                onClick = {
                    scope.launch { viewModel.postComment(commentText.value).onSuccess { commentText.value = "" } }
                }
            ) {
                Text(stringResource(R.string.mcp_plugin_post_comment))
            }
        }
    }

    if (showLoginDialog.value) {
        MarketLoginDialog(loginViewModel, showLoginDialog)
    }
}
