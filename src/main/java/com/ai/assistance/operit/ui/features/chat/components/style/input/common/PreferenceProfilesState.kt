package com.ai.assistance.operit.ui.features.chat.components.style.input.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import com.ai.assistance.operit.data.model.PreferenceProfile
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/** The stored preference profiles, kept current, for the input bars' memory selectors. */
@OptIn(ExperimentalCoroutinesApi::class)
@Composable
internal fun preferenceProfilesState(userPreferencesManager: UserPreferencesManager): State<List<PreferenceProfile>> =
    remember {
        userPreferencesManager.getProfileListFlow().flatMapLatest { ids ->
            if (ids.isEmpty()) flowOf(emptyList())
            else combine(ids.map { userPreferencesManager.getUserPreferencesFlow(it) }) { it.toList() }
        }
    }.collectAsState(initial = emptyList())
