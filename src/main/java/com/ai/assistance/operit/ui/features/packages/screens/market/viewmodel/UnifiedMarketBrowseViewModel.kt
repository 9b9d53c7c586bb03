/*
 * Holds the state of a market browse page and loads it from the market API. A scope change stores
 * the new scope and reloads through refresh(), which cancels any earlier load job before starting
 * a new one. load() reads the scope and the search text when it runs, asks the API for matching
 * entries and publishes them sorted by their newest timestamp. The top-level helpers pick a
 * display login, a sort timestamp and a like count from an entry.
 */
package com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.data.api.MarketStatsApiService
import com.ai.assistance.operit.data.api.MarketV2Entry
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Falls back in order: publisher login, then author login, then publisher id, then author id, with
 * a leading "gh_" removed from the ids; for example, no logins and publisherId "gh_x" give "x".
 */
internal fun MarketV2Entry.publisherLogin(): String = publisher?.login.orEmpty()
    .ifBlank { author?.login ?: "" }
    .ifBlank { publisherId.removePrefix("gh_").ifBlank { authorId.removePrefix("gh_") } }

internal fun MarketV2Entry.updatedTimestamp(): String = updatedAt ?: publishedAt ?: createdAt ?: ""

/**
 * Uses the stats like count when there is one; otherwise it sums the reactions that are "+1" or
 * "like" in any case, using the content field when reaction is blank, and each counts its total
 * but at least 1, so two likes with totals 0 and 3 give 4.
 */
internal fun MarketV2Entry.likeCount(): Int = stats?.likes ?: reactions.sumOf { item ->
    val reaction = item.reaction.ifBlank { item.content }
    if (reaction == "+1" || reaction.equals("like", ignoreCase = true)) item.total.coerceAtLeast(1) else 0
}

/**
 * Shared market browse page: the public entry list of the current scope (all, one type, one
 * category or both) filtered by search text, newest first.
 */
class UnifiedMarketBrowseViewModel(application: Application) : AndroidViewModel(application) {
    private val api = MarketStatsApiService.getInstance(application)

    private val _browseScope = MutableStateFlow(UnifiedMarketBrowseScope.All)
    internal val browseScope: StateFlow<UnifiedMarketBrowseScope> = _browseScope.asStateFlow()
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    private val _entries = MutableStateFlow<List<MarketV2Entry>>(emptyList())
    val entries: StateFlow<List<MarketV2Entry>> = _entries.asStateFlow()
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    internal fun setBrowseScope(scope: UnifiedMarketBrowseScope) {
        _browseScope.value = scope
        refresh()
    }

    /**
     * Only stores the text; the list changes on the next refresh() or load().
     */
    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    private var loadJob: Job? = null

    fun refresh() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch { load() }
    }

    /** Loads the list for the current scope and search text; a failure keeps the old list. */
    suspend fun load(): Result<List<MarketV2Entry>> {
        _isLoading.value = true
        _errorMessage.value = null
        val scope = _browseScope.value
        val result = api.listEntries(scope.type, scope.categoryId, _searchQuery.value.trim())
            .map { list -> list.sortedByDescending { it.updatedTimestamp() } }
        result.onSuccess { _entries.value = it }.onFailure { _errorMessage.value = it.message }
        _isLoading.value = false
        return result
    }

    fun authorLogin(entry: MarketV2Entry): String = entry.publisherLogin()

    fun likes(entry: MarketV2Entry): Int = entry.likeCount()
}
