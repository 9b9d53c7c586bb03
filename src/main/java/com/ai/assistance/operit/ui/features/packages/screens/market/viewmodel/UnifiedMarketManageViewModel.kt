package com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.data.api.MarketStatsApiService
import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.data.api.MarketV2PublisherEntrySummary
import com.ai.assistance.operit.data.api.getMyEntryDetailResult
import com.ai.assistance.operit.data.api.getUserPublishedEntries
import kotlinx.coroutines.Dispatchers
import com.ai.assistance.operit.ui.features.packages.market.MarketStatsType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The publisher's manage page: the signed-in user's market entries of one kind (owned and
 * contributed), opened for a new version or for revision (routed by type), and removed.
 */
class UnifiedMarketManageViewModel(application: Application) : AndroidViewModel(application) {
    private val api = MarketStatsApiService.getInstance(application)

    private val _kind = MutableStateFlow<UnifiedMarketManageKind?>(null)
    val kind: StateFlow<UnifiedMarketManageKind?> = _kind.asStateFlow()
    private val _entries = MutableStateFlow<List<MarketV2PublisherEntrySummary>>(emptyList())
    val entries: StateFlow<List<MarketV2PublisherEntrySummary>> = _entries.asStateFlow()
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /** The entries the user owns (relation "owner"). */
    fun ownedEntries(list: List<MarketV2PublisherEntrySummary>) = list.filter { it.relation == "owner" }

    /** The entries the user contributed to without owning them. */
    fun contributedEntries(list: List<MarketV2PublisherEntrySummary>) = list.filter { it.relation != "owner" }

    fun setKind(kind: UnifiedMarketManageKind?) {
        _kind.value = kind
        viewModelScope.launch { load() }
    }

    /** Loads the user's entries, keeping those of the chosen kind (all kinds when none is chosen). */
    suspend fun load(): Result<List<MarketV2PublisherEntrySummary>> {
        _isLoading.value = true
        _errorMessage.value = null
        val types = _kind.value?.types
        val result = api.getUserPublishedEntries().map { list -> list.filter { types == null || it.type in types } }
        if (types != _kind.value?.types) return result
        result.onSuccess { _entries.value = it }.onFailure { _errorMessage.value = it.message }
        _isLoading.value = false
        return result
    }

    /**
     * Opens the publish-version page fitting the entry's type: scripts and packages publish an
     * artifact (type, entry id); skills and MCP entries publish a repository version (type, entry
     * id, relation).
     */
    fun openPublishVersion(
        entry: MarketV2PublisherEntrySummary,
        onNavigateToPublishArtifactVersion: (String, String) -> Unit,
        onNavigateToPublishRepoVersion: (String, String, String) -> Unit
    ) {
        when (MarketStatsType.fromWireValue(entry.type)) {
            MarketStatsType.SCRIPT, MarketStatsType.PACKAGE -> onNavigateToPublishArtifactVersion(entry.type, entry.id)
            MarketStatsType.SKILL, MarketStatsType.MCP -> onNavigateToPublishRepoVersion(entry.type, entry.id, entry.relation)
            null -> _errorMessage.value = "Unknown entry type: ${entry.type}"
        }
    }

    /** Loads the whole entry and hands it to [onLoaded] (the page that revises it). */
    fun openEntryForRevision(entry: MarketV2PublisherEntrySummary, onLoaded: (MarketV2Entry) -> Unit) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { api.getMyEntryDetailResult(entry.id) }.onSuccess(onLoaded).onFailure { _errorMessage.value = it.message }
        }
    }

    /** Takes the entry off the market and out of the list. */
    suspend fun deleteEntry(entry: MarketV2PublisherEntrySummary): Result<Unit> =
        api.deleteEntry(entry.id)
            .onSuccess { _entries.value = _entries.value.filterNot { it.id == entry.id } }
            .onFailure { _errorMessage.value = it.message }
}
