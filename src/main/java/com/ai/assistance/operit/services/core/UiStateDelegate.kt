package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.ui.permissions.PermissionLevel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Messages the chat shows its user: short toasts and an error that stays until dismissed. */
class UiStateDelegate {
    private val _toastEvent = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val toastEvent: SharedFlow<String> = _toastEvent
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    fun showToast(message: String) {
        _toastEvent.tryEmit(message)
    }

    fun showErrorMessage(message: String) {
        _errorMessage.value = message
    }

    /** The tool permission master switch as the chat input shows it. */
    private val _masterPermissionLevel = MutableStateFlow(PermissionLevel.ASK)
    val masterPermissionLevel: StateFlow<PermissionLevel> = _masterPermissionLevel.asStateFlow()

    fun updateMasterPermissionLevel(level: PermissionLevel) {
        _masterPermissionLevel.value = level
    }

    fun clearError() {
        _errorMessage.value = null
    }
}
