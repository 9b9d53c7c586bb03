/*
 * Builds the form for publishing a local package file to the market, with a live preview of the
 * resulting entry underneath. ArtifactMarketPublishScreen collects the artifact list, the draft,
 * the publishing flag and the error from ArtifactMarketViewModel flows. Every field edit goes back
 * through updateDraft as a copy of the draft, so the view model holds the only draft state. On
 * entry the screen narrows the view model's supported artifact kinds to the requested market type,
 * seeds a version draft when an entry is being edited, and then reloads the artifacts.
 * MarketPublishPreview reads the same draft, so it changes as the user types.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.material3.Switch
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.ui.features.packages.market.MarketStatsType
import com.ai.assistance.operit.ui.features.packages.market.PublishArtifactType
import com.ai.assistance.operit.ui.features.packages.screens.artifact.viewmodel.ArtifactMarketViewModel
import com.ai.assistance.operit.ui.features.packages.screens.artifact.viewmodel.ArtifactPublishDraft
import kotlinx.coroutines.launch

/** How the entry will look on the market: its list card and the top of its page with the download button. */
@Composable
fun MarketPublishPreview(draft: ArtifactPublishDraft) {
    // The preview alternates argument-free pieces taken from this object with the draft's own
    // fields. The order of the calls below is the order they appear on screen.
    val preview = ComposableSingletonsMarketPublishPreviewKt
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            preview.lambda_1124092968()
            preview.lambda_390402214()
            Text(draft.displayName, style = MaterialTheme.typography.titleMedium)
            // An empty or whitespace-only description adds no line at all rather than a blank one.
            // A longer description is cut to two lines.
            if (draft.description.isNotBlank()) Text(draft.description, maxLines = 2)
            preview.lambda_470044687()
            Text(stringResource(R.string.market_version_label, draft.version))
            preview.lambda_1652754392()
            preview.lambda_1540319098()
            Text(draft.detail)
            preview.lambda_1299071825()
        }
    }
}

/**
 * Publishes one of the user's imported package files to the market: as a new entry of [type], or
 * as a new version of [editingEntry].
 */
@Composable
internal fun ArtifactMarketPublishScreen(
    type: MarketStatsType,
    editingEntry: MarketV2Entry?,
    viewModel: ArtifactMarketViewModel,
    onDone: () -> Unit
) {
    // publish runs in this scope, which is cancelled when the screen leaves composition, so a
    // publish still in flight is cancelled with it.
    val scope = rememberCoroutineScope()
    val artifacts by viewModel.artifacts.collectAsState()
    val draft by viewModel.draft.collectAsState()
    val isPublishing by viewModel.isPublishing.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()

    // The effect is keyed on the entry's id rather than the entry object, so a new instance of the
    // same entry does not restart it. It runs again when either the type or the id changes.
    // supportedTypes is assigned and startVersion is called before refreshArtifacts runs.
    LaunchedEffect(type, editingEntry?.id) {
        // This keeps the artifact kinds whose market type equals type. SCRIPT gives {SCRIPT} and
        // PACKAGE gives {PACKAGE}. SKILL or MCP match no entry, so they give an empty set.
        viewModel.supportedTypes = PublishArtifactType.entries.filter { it.marketType == type }.toSet()
        editingEntry?.let { viewModel.startVersion(it) }
        viewModel.refreshArtifacts()
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(12.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onDone) { Text(stringResource(R.string.market_back)) }
            // The title is the publish label, or the publish-version label when editing, followed
            // by the wire name. For example, a new script entry reads as the publish label, then "
            // · script".
            Text(
                stringResource(if (editingEntry != null) R.string.market_publish_version else R.string.market_publish) + " · " + type.wireValue,
                style = MaterialTheme.typography.titleMedium
            )
        }
        Text(stringResource(R.string.artifact_publish_choose_file), style = MaterialTheme.typography.titleSmall)
        // With an empty list, the loop below adds no chips, so this hint is the only thing shown
        // under the heading.
        if (artifacts.isEmpty()) Text(stringResource(R.string.artifact_publish_no_files))
        // A chip shows as selected when its package name equals the draft's selected one. Tapping
        // a chip hands the whole artifact to selectArtifact.
        artifacts.forEach { artifact ->
            FilterChip(
                selected = draft.selectedPackageName == artifact.packageName,
                onClick = { viewModel.selectArtifact(artifact) },
                label = { Text(artifact.displayName + " (" + artifact.sourceFile.name + ")") }
            )
        }
        // Each text field replaces only its own property in a copy of the draft. The field shows
        // whatever the view model's draft holds after the update.
        OutlinedTextField(draft.displayName, { v -> viewModel.updateDraft { it.copy(displayName = v) } },
            label = { Text(stringResource(R.string.market_field_title)) }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(draft.description, { v -> viewModel.updateDraft { it.copy(description = v) } },
            label = { Text(stringResource(R.string.market_field_description)) }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(draft.detail, { v -> viewModel.updateDraft { it.copy(detail = v) } },
            label = { Text(stringResource(R.string.market_field_detail)) }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(draft.version, { v -> viewModel.updateDraft { it.copy(version = v) } },
            label = { Text(stringResource(R.string.market_field_version)) }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(draft.minSupportedAppVersion, { v -> viewModel.updateDraft { it.copy(minSupportedAppVersion = v) } },
            label = { Text(stringResource(R.string.market_field_min_app_version)) }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(draft.maxSupportedAppVersion, { v -> viewModel.updateDraft { it.copy(maxSupportedAppVersion = v) } },
            label = { Text(stringResource(R.string.market_field_max_app_version)) }, modifier = Modifier.fillMaxWidth())
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.artifact_publish_use_github_release), modifier = Modifier.weight(1f))
            Switch(draft.useGitHubReleaseAsset, { v -> viewModel.updateDraft { it.copy(useGitHubReleaseAsset = v) } })
        }
        // The repository, tag and asset fields appear only while the switch is on. Turning the
        // switch off hides them but leaves their values in the draft.
        if (draft.useGitHubReleaseAsset) {
            OutlinedTextField(draft.githubRepositoryUrl, { v -> viewModel.updateDraft { it.copy(githubRepositoryUrl = v) } },
                label = { Text(stringResource(R.string.artifact_publish_github_repository)) }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(draft.selectedReleaseTag, { v -> viewModel.updateDraft { it.copy(selectedReleaseTag = v) } },
                label = { Text(stringResource(R.string.artifact_publish_release_tag)) }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(draft.selectedReleaseAssetName, { v -> viewModel.updateDraft { it.copy(selectedReleaseAssetName = v) } },
                label = { Text(stringResource(R.string.artifact_publish_release_asset)) }, modifier = Modifier.fillMaxWidth())
        }
        // The view model's error, if any, is shown in the error colour just above the button.
        errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The button is disabled while isPublishing is true, so it cannot start a second publish
        // during the first. publish returns a Result, and the screen closes through onDone only on
        // success. On failure it stays open.
        Button(
            enabled = !isPublishing,
            onClick = { scope.launch { viewModel.publish(editingEntry).onSuccess { onDone() } } }
        ) { Text(stringResource(if (editingEntry != null) R.string.market_publish_version else R.string.market_publish)) }
        // The preview sits under the form and recomposes from the same draft on each edit.
        MarketPublishPreview(draft)
    }
}
