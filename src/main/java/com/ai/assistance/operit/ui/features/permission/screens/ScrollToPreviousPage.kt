/*
 * Animates the pager back one page, and does nothing while it shows the first page.
 */
package com.ai.assistance.operit.ui.features.permission.screens

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToPreviousPage(pagerState: PagerState) {
    if (pagerState.currentPage > 0) {
        pagerState.animateScrollToPage(pagerState.currentPage - 1)
    }
}
