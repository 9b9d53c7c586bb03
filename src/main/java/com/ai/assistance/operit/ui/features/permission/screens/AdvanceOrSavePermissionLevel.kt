package com.ai.assistance.operit.ui.features.permission.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ai.assistance.operit.ui.features.permission.viewmodel.PermissionGuideViewModel

/**
 * Handles the forward action. Only the first matching branch runs, so the page checks come first.
 */
suspend fun advanceOrSavePermissionLevel(
    pagerState: PagerState,
    viewModel: PermissionGuideViewModel,
    uiState: State<PermissionGuideViewModel.UiState>,
    showPermissionWarning: MutableState<Boolean>
) {
    when {
        // Permission level page: persist the chosen level once one is selected.
        pagerState.currentPage == 5 && uiState.value.selectedPermissionLevel != null -> {
            viewModel.savePermissionLevel()
        }

        // Basic permissions page: warn instead of moving on while some are missing.
        pagerState.currentPage == 4 && !uiState.value.allBasicPermissionsGranted -> {
            showPermissionWarning.value = true
        }

        // On the last page nothing happens. Page 4 with all granted, or page 5 with no level,
        // advances here.
        pagerState.currentPage < pagerState.pageCount - 1 -> {
            pagerState.animateScrollToPage(pagerState.currentPage + 1)
        }
    }
}
