/*
 * Loads a market author's entries into two newest-first lists, owned and contributed, and exposes
 * them with a loading flag and the last error as state flows. load is suspending and runs the
 * request on the IO dispatcher, so the caller supplies the coroutine. openEntryDetail launches its
 * own coroutine and fetches the full entry before handing it to the navigation callback.
 */
package com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.data.api.MarketStatsApiService
import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.data.api.MarketV2PublisherEntrySummary
import com.ai.assistance.operit.data.api.getPublisherEntriesResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A market author's profile: the entries the author owns and those the author contributed to,
 * read from the market's static publisher list, each opening its detail page.
 */
class UnifiedMarketAuthorViewModel(application: Application) : AndroidViewModel(application) {
    private val api = MarketStatsApiService.getInstance(application)

    private val _ownedEntries = MutableStateFlow<List<MarketV2PublisherEntrySummary>>(emptyList())
    val ownedEntries: StateFlow<List<MarketV2PublisherEntrySummary>> = _ownedEntries.asStateFlow()
    private val _contributedEntries = MutableStateFlow<List<MarketV2PublisherEntrySummary>>(emptyList())
    val contributedEntries: StateFlow<List<MarketV2PublisherEntrySummary>> = _contributedEntries.asStateFlow()
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /** Loads the author's entries (by login; the market's author id is "gh_" + login), newest first. */
    suspend fun load(authorLogin: String) {
        _isLoading.value = true
        _errorMessage.value = null
        // Accepts either a bare login or an id that already has the prefix, so "x" and "gh_x" both
        // query "gh_x".
        val authorId = if (authorLogin.startsWith("gh_")) authorLogin else "gh_$authorLogin"
        withContext(Dispatchers.IO) { api.getPublisherEntriesResult(authorId) }
            .onSuccess { list ->
                val sorted = list.sortedByDescending { it.updatedAt ?: it.createdAt }
                // Every relation other than "owner", including unknown ones, counts as
                // contributed. Together, the two lists hold each returned entry exactly once.
                _ownedEntries.value = sorted.filter { it.relation == "owner" }
                _contributedEntries.value = sorted.filter { it.relation != "owner" }
            }
            .onFailure { _errorMessage.value = it.message }
        // Cleared whether the request succeeded or failed.
        _isLoading.value = false
    }

    fun openEntryDetail(entry: MarketV2PublisherEntrySummary, onNavigateToDetail: (MarketV2Entry) -> Unit) {
        viewModelScope.launch {
            // A summary does not carry the whole entry, so it is fetched again by id. On failure
            // only errorMessage is set, and no navigation happens.
            api.getEntry(entry.id).onSuccess(onNavigateToDetail).onFailure { _errorMessage.value = it.message }
        }
    }
}
