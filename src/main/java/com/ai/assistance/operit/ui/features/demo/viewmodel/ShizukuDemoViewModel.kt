/*
 * Holds one UiState in a StateFlow. refreshStatus fills it from the preferred level in
 * AndroidPermissionPreferences and from live checks on ShizukuAuthorizer,
 * AccessibilityProviderInstaller and each level's isAvailable. refreshTools clears the shell
 * executor's cached preferred level before refreshing. requestRootPermission runs a shell command,
 * keeps its output, then refreshes. Each refresh needs a Context from the caller; until the first
 * one the defaults stand.
 */
package com.ai.assistance.operit.ui.features.demo.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.core.tools.system.AccessibilityProviderInstaller
import com.ai.assistance.operit.core.tools.system.AndroidPermissionLevel
import com.ai.assistance.operit.core.tools.system.AndroidShellExecutor
import com.ai.assistance.operit.core.tools.system.ShizukuAuthorizer
import com.ai.assistance.operit.core.tools.system.isAvailable
import com.ai.assistance.operit.data.preferences.AndroidPermissionPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Status of the privileged ways in (root, Shizuku, accessibility provider) and the preferred level. */
class ShizukuDemoViewModel : ViewModel() {

    /**
     * Defaults describe the state before any refresh: loading, nothing granted, only STANDARD
     * available and preferred.
     */
    data class UiState(
        val isLoading: Boolean = true,
        val isShizukuRunning: Boolean = false,
        val hasShizukuPermission: Boolean = false,
        val isRootGranted: Boolean = false,
        val isAccessibilityProviderInstalled: Boolean = false,
        val availableLevels: Set<AndroidPermissionLevel> = setOf(AndroidPermissionLevel.STANDARD),
        val preferredLevel: AndroidPermissionLevel = AndroidPermissionLevel.STANDARD,
        val rootCheckOutput: String? = null
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    suspend fun initializeAsync(context: Context) {
        refreshStatus(context)
    }

    suspend fun refreshStatus(context: Context) {
        // first() suspends until the preference flow emits, then takes that one value.
        val preferred = AndroidPermissionPreferences.getInstance(context).preferredPermissionLevelFlow.first()
        // Every level is checked; isRootGranted below is read from this set rather than from a
        // separate check.
        val available = AndroidPermissionLevel.entries.filter { it.isAvailable() }.toSet()
        // update applies the copy atomically; rootCheckOutput is not touched, so the last root
        // check output survives refreshes.
        _uiState.update {
            it.copy(
                isLoading = false,
                isShizukuRunning = ShizukuAuthorizer.isShizukuServiceRunning(),
                hasShizukuPermission = ShizukuAuthorizer.hasShizukuPermission(),
                isRootGranted = AndroidPermissionLevel.ROOT in available,
                isAccessibilityProviderInstalled = AccessibilityProviderInstaller.isInstalled(),
                availableLevels = available,
                preferredLevel = preferred
            )
        }
    }

    /** The tools depend on the preferred level: re-read it after a change. */
    suspend fun refreshTools(context: Context) {
        // The cache is cleared first, so the refresh that follows runs after it is dropped.
        AndroidShellExecutor.clearPreferredPermissionLevelCache()
        refreshStatus(context)
    }

    /** Asks for root: the answer is whether the shell runs as uid 0. */
    fun requestRootPermission(context: Context) {
        viewModelScope.launch {
            val result = AndroidShellExecutor.executeShellCommand("id -u")
            // stdout and stderr are joined and trimmed, so "0\n" is shown as "0", and an error
            // message shows in place of a uid.
            _uiState.update { it.copy(rootCheckOutput = (result.stdout + result.stderr).trim()) }
            // Runs after the command, so availableLevels and isRootGranted are re-read once its
            // result is known.
            refreshStatus(context)
        }
    }
}
