/*
 * Lists the signed-in publisher's market entries. Each entry can be opened, revised, given a new
 * version, checked for review status or deleted. UnifiedMarketManageScreen collects the entries,
 * the kind filter, the loading flag and the error from UnifiedMarketManageViewModel, then splits
 * the entries into owned and contributed. Each entry is drawn as a card that reports its actions
 * by entry id, and the screen resolves that id back to the current entry before passing it to the
 * host's callbacks. The review and delete dialogs each live in a nullable state, and a non-null
 * value names the entry the dialog is for.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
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
import com.ai.assistance.operit.data.api.MarketV2PublisherEntrySummary
import com.ai.assistance.operit.ui.features.packages.market.MarketStatsType
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketManageKind
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketManageViewModel
import kotlinx.coroutines.launch

/**
 * One of the publisher's entries: its title, type, status and relation, with its actions (details,
 * edit, new version, review status; delete for the owner).
 */
@Composable
fun ManagedEntryCard(
    entry: MarketV2PublisherEntrySummary,
    isOwner: Boolean,
    viewModel: UnifiedMarketManageViewModel,
    onNavigateToDetail: (String) -> Unit,
    onNavigateToEditArtifact: (String) -> Unit,
    onNavigateToEditRepo: (String, String) -> Unit,
    onNavigateToPublishArtifactVersion: (String, String) -> Unit,
    onNavigateToPublishRepoVersion: (String, String, String) -> Unit,
    onPublishVersion: (MarketV2PublisherEntrySummary) -> Unit,
    onReview: (MarketV2PublisherEntrySummary) -> Unit,
    onDelete: (MarketV2PublisherEntrySummary) -> Unit
) {
    // Script and package entries count as artifacts, and every other type counts as a repository
    // entry. This only decides which edit callback the Edit button uses: an artifact is edited by
    // id alone, a repository entry by its type and id.
    val isArtifact = entry.type == MarketStatsType.SCRIPT.wireValue || entry.type == MarketStatsType.PACKAGE.wireValue
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(entry.title, style = MaterialTheme.typography.titleSmall)
            // The subtitle joins the non-blank values of type, status and relation with " · ".
            // With a blank status, for example, only type and relation show, with one separator
            // between them.
            Text(listOf(entry.type, entry.status, entry.relation).filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                item { TextButton(onClick = { onNavigateToDetail(entry.id) }) { Text(stringResource(R.string.market_manage_detail)) } }
                // Edit is offered only to the owner, while Details, New version and Review show
                // for every entry.
                if (isOwner) {
                    item {
                        TextButton(onClick = { if (isArtifact) onNavigateToEditArtifact(entry.id) else onNavigateToEditRepo(entry.type, entry.id) }) {
                            Text(stringResource(R.string.edit))
                        }
                    }
                }
                // Publish and review both hand the whole summary up and leave routing and dialog
                // state to the caller.
                item { TextButton(onClick = { onPublishVersion(entry) }) { Text(stringResource(R.string.market_publish_version)) } }
                item { TextButton(onClick = { onReview(entry) }) { Text(stringResource(R.string.market_manage_review)) } }
                // Delete, like Edit, is only for the owner. The card only passes the entry to
                // onDelete and removes nothing itself.
                if (isOwner) item { TextButton(onClick = { onDelete(entry) }) { Text(stringResource(R.string.remove)) } }
            }
        }
    }
}

/**
 * The signed-in publisher's entries (owned, then contributed) of the chosen kind: open, edit,
 * publish a new version (routed by type), see the review status, and remove an owned entry.
 */
@Composable
internal fun UnifiedMarketManageScreen(
    viewModel: UnifiedMarketManageViewModel,
    onBack: () -> Unit,
    onOpenEntry: (MarketV2Entry) -> Unit,
    onPublishArtifactVersion: (MarketV2Entry, Boolean) -> Unit,
    onPublishRepoVersion: (MarketStatsType, MarketV2Entry, Boolean) -> Unit
) {
    // This scope is tied to this composition and runs the suspending delete after the confirm
    // dialog closes.
    val scope = rememberCoroutineScope()
    val entries by viewModel.entries.collectAsState()
    val kind by viewModel.kind.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // A non-null value means the review dialog is open for that entry, and setting it back to null
    // closes it. The delete dialog state below works the same way.
    val showReviewDialog = remember { mutableStateOf<MarketV2PublisherEntrySummary?>(null) }
    val showDeleteDialog = remember { mutableStateOf<MarketV2PublisherEntrySummary?>(null) }
    // Both lists are recomputed from the collected entries on every recomposition. A reload or a
    // kind change therefore moves cards between the two sections without extra state.
    val owned = viewModel.ownedEntries(entries)
    val contributed = viewModel.contributedEntries(entries)
    // Both callbacks are built from the same view model and host callbacks: revise serves the edit
    // actions and publishVersion serves the new-version actions.
    val revise = OpenEntryForRevisionCallback(viewModel, onPublishArtifactVersion, onPublishRepoVersion)
    val publishVersion = OpenEntryForRevisionAltCallback(viewModel, onPublishArtifactVersion, onPublishRepoVersion)
    // Does a linear search in the latest entries and returns null if the id is no longer loaded,
    // for example after a delete and reload. In that case the action does nothing.
    fun byId(id: String) = entries.firstOrNull { it.id == id }
    // Details goes through the view model's openEntryForRevision with onOpenEntry rather than
    // calling onOpenEntry directly.
    val onDetail: (String) -> Unit = { id -> byId(id)?.let { viewModel.openEntryForRevision(it, onOpenEntry) } }
    val onEditArtifact: (String) -> Unit = { id -> byId(id)?.let(revise) }
    // The type argument is ignored, so artifact and repository edits both find the entry by id and
    // go through revise. The two publish callbacks below likewise ignore every argument except the
    // id.
    val onEditRepo: (String, String) -> Unit = { _, id -> byId(id)?.let(revise) }
    val onPublishArtifact: (String, String) -> Unit = { _, id -> byId(id)?.let(publishVersion) }
    val onPublishRepo: (String, String, String) -> Unit = { _, id, _ -> byId(id)?.let(publishVersion) }

    // Keyed on Unit, so loading starts once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.load() }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text(stringResource(R.string.market_back)) }
            Text(stringResource(R.string.market_manage_title), style = MaterialTheme.typography.titleMedium)
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                // A null kind means no kind filter, and this chip is selected exactly when kind is
                // null.
                FilterChip(selected = kind == null, onClick = { viewModel.setKind(null) }, label = { Text(stringResource(R.string.market_type_all)) })
            }
            items(UnifiedMarketManageKind.entries) { option ->
                FilterChip(selected = kind == option, onClick = { viewModel.setKind(option) }, label = { Text(option.name.lowercase()) })
            }
        }
        // The spinner, the error and the empty text are independent of each other. The empty text
        // appears whenever loading has finished with no entries, even next to an error message.
        if (isLoading) CircularProgressIndicator(modifier = Modifier.padding(8.dp))
        errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (!isLoading && entries.isEmpty()) Text(stringResource(R.string.market_empty), modifier = Modifier.padding(8.dp))
        // Owned entries come first and contributed ones follow, all in a single lazy list.
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxSize()) {
            val ownedContent = EntryItemContentTrue(
                owned, viewModel, onDetail, onEditArtifact, onEditRepo, onPublishArtifact, onPublishRepo, showReviewDialog, showDeleteDialog
            )
            // Keys and content types come from the id and relation selectors passed to ItemsKeyAt
            // and ItemContentTypeMapper over the owned list.
            items(count = owned.size, key = ItemsKeyAt({ it.id }, owned), contentType = ItemContentTypeMapper({ it.relation }, owned)) { index ->
                ownedContent(this, index)
            }
            val contributedContent = EntryItemContentFalse(
                contributed, viewModel, onDetail, onEditArtifact, onEditRepo, onPublishArtifact, onPublishRepo, showReviewDialog, showDeleteDialog
            )
            items(count = contributed.size, key = ItemsKeyAt({ it.id }, contributed), contentType = ItemContentTypeMapper({ it.relation }, contributed)) { index ->
                contributedContent(this, index)
            }
        }
    }

    // A blank status shows as "-". The time shown is updatedAt, else createdAt, else empty text.
    // The only button just closes the dialog.
    showReviewDialog.value?.let { entry ->
        AlertDialog(
            onDismissRequest = { showReviewDialog.value = null },
            title = { Text(entry.title) },
            text = { Text(stringResource(R.string.market_manage_review_status, entry.status.ifBlank { "-" }, entry.updatedAt ?: entry.createdAt.orEmpty())) },
            confirmButton = { TextButton(onClick = { showReviewDialog.value = null }) { Text(stringResource(R.string.ok)) } }
        )
    }
    // Confirming first clears the dialog state and then launches deleteEntry in the screen scope.
    // Dismissing or pressing Cancel only clears the state.
    showDeleteDialog.value?.let { entry ->
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = null },
            title = { Text(stringResource(R.string.market_manage_delete_confirm, entry.title)) },
            confirmButton = {
                TextButton(onClick = { showDeleteDialog.value = null; scope.launch { viewModel.deleteEntry(entry) } }) {
                    Text(stringResource(R.string.remove))
                }
            },
            dismissButton = { TextButton(onClick = { showDeleteDialog.value = null }) { Text(stringResource(R.string.cancel)) } }
        )
    }
}
