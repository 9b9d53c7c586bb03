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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.ui.features.packages.market.MarketStatsType
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.RepoMarketPublishViewModel
import kotlinx.coroutines.launch

/**
 * Publishes a repository-based entry: a new one (with [editingEntry] null) or a new version of
 * [editingEntry]; its publisher ([canEditEntry]) may also save edited metadata alone.
 */
@Composable
internal fun RepoMarketPublishScreen(
    type: MarketStatsType,
    editingEntry: MarketV2Entry?,
    canEditEntry: Boolean,
    viewModel: RepoMarketPublishViewModel,
    onDone: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    remember(type) { viewModel.type = type }
    val isVersionMode = editingEntry != null
    fun field(name: String, fromEntry: String?): MutableState<String> =
        mutableStateOf(fromEntry ?: viewModel.draft(name))
    val title = remember { field("title", editingEntry?.title) }
    val description = remember { field("description", editingEntry?.description) }
    val detail = remember { field("detail", editingEntry?.detail) }
    val category = remember { field("category", editingEntry?.category) }
    val repositoryUrl = remember { field("repositoryUrl", editingEntry?.repositoryUrl) }
    val version = remember { field("version", null) }
    val installConfig = remember { field("installConfig", editingEntry?.repoVersion?.installConfig) }
    val allowPublicUpdates = remember { mutableStateOf(editingEntry?.allowPublicUpdates ?: false) }
    val isPublishing = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val successAction = remember { mutableStateOf<RepoPublishSuccessAction?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().padding(12.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onDone) { Text(stringResource(R.string.market_back)) }
            Text(
                stringResource(if (isVersionMode) R.string.market_publish_version else R.string.market_publish) + " · " + type.wireValue,
                style = MaterialTheme.typography.titleMedium
            )
        }
        val fieldsEditable = !isVersionMode || canEditEntry
        val input: @Composable (MutableState<String>, Int, String, Boolean) -> Unit = { state, label, draftName, enabled ->
            OutlinedTextField(
                value = state.value,
                onValueChange = { state.value = it; if (!isVersionMode) viewModel.saveDraft(draftName, it) },
                label = { Text(stringResource(label)) },
                enabled = enabled,
                modifier = Modifier.fillMaxWidth()
            )
        }
        input(title, R.string.market_field_title, "title", fieldsEditable)
        input(description, R.string.market_field_description, "description", fieldsEditable)
        input(detail, R.string.market_field_detail, "detail", fieldsEditable)
        input(category, R.string.market_field_category, "category", fieldsEditable)
        if (!isVersionMode) input(repositoryUrl, R.string.market_field_repository_url, "repositoryUrl", true)
        input(version, R.string.market_field_version, "version", true)
        input(installConfig, R.string.market_field_install_config, "installConfig", true)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Switch(checked = allowPublicUpdates.value, onCheckedChange = { allowPublicUpdates.value = it }, enabled = fieldsEditable)
            Text(stringResource(R.string.market_allow_public_updates))
        }
        errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        successAction.value?.let { Text(stringResource(R.string.market_publish_done, it.name.lowercase())) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                enabled = !isPublishing.value,
                onClick = {
                    scope.launch {
                        publishEntryOrVersion(
                            isVersionMode, editingEntry, viewModel, canEditEntry, context, isPublishing, errorMessage,
                            title, description, detail, category, allowPublicUpdates, version, installConfig,
                            repositoryUrl, isVersionMode, successAction
                        )
                    }
                }
            ) { Text(stringResource(if (isVersionMode) R.string.market_publish_version else R.string.market_publish)) }
            if (editingEntry != null && canEditEntry) {
                TextButton(
                    enabled = !isPublishing.value,
                    onClick = {
                        scope.launch {
                            publishEntryMetadata(
                                viewModel, editingEntry, context, isPublishing, errorMessage,
                                title, description, detail, category, allowPublicUpdates, successAction
                            )
                        }
                    }
                ) { Text(stringResource(R.string.market_save_metadata)) }
            }
        }
    }
}
