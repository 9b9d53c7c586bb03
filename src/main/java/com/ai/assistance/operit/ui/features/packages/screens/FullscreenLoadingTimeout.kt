package com.ai.assistance.operit.ui.features.packages.screens

// Clears the tools-loading flag once the fullscreen loading has been shown for two seconds.
private suspend fun fullscreenLoadingTimeout(isToolsLoading: androidx.compose.runtime.MutableState<Boolean>) {
    // If the coroutine is cancelled during this delay, the flag stays true.
    kotlinx.coroutines.delay(2000)
    isToolsLoading.value = false
}
