package com.ai.assistance.operit.ui.features.permission.screens

import androidx.compose.foundation.pager.PagerState

// Jumps to the page at index 5, where the permission level is chosen.
suspend fun scrollToFifthPage(pagerState: PagerState) {
    // Suspends until the scroll animation finishes, not just until it starts.
    pagerState.animateScrollToPage(5)
}
