/*
 * Turns the stored list of memory space ids into a live list of spaces, and restarts the per-id
 * flows whenever the id list changes.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import com.ai.assistance.operit.data.model.MemorySpace
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/** The stored memory spaces (as the Memory screen lists them), kept current, for the input bars' memory selectors. */
@OptIn(ExperimentalCoroutinesApi::class)
@Composable
internal fun memorySpacesState(userPreferencesManager: UserPreferencesManager): State<List<MemorySpace>> =
    remember {
        // flatMapLatest drops the old ids' flows on each new list. combine emits once every id's
        // flow has emitted and keeps the ids' order. An empty list needs flowOf, because combine
        // over no flows emits nothing and the old list would stay on screen.
        userPreferencesManager.memorySpaceListFlow.flatMapLatest { ids ->
            if (ids.isEmpty()) flowOf(emptyList())
            else combine(ids.map { userPreferencesManager.getMemorySpaceFlow(it) }) { it.toList() }
        }
    }.collectAsState(initial = emptyList())
