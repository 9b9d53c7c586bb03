package com.ai.assistance.operit.ui.features.permission.viewmodel

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.ui.permissions.PermissionLevel
import com.ai.assistance.operit.ui.permissions.ToolPermissionSystem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The first-run permission guide: which basic permissions the app holds (notifications, storage,
 * drawing over other apps) and the tool permission level the user picks, which is saved as the
 * master switch of the tool permission system.
 */
class PermissionGuideViewModel(application: Application) : AndroidViewModel(application) {
    data class UiState(
        val selectedPermissionLevel: PermissionLevel? = null,
        val allBasicPermissionsGranted: Boolean = false,
        val notificationsGranted: Boolean = false,
        val storageGranted: Boolean = false,
        val overlayGranted: Boolean = false,
        val savedPermissionLevel: PermissionLevel? = null
    )

    private val permissionSystem = ToolPermissionSystem.getInstance(application)
    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    init {
        refreshPermissions()
    }

    /** Reads again which basic permissions are granted (after the user returns from a grant). */
    fun refreshPermissions() {
        val app = getApplication<Application>()
        fun granted(permission: String) = ContextCompat.checkSelfPermission(app, permission) == PackageManager.PERMISSION_GRANTED
        val notifications = Build.VERSION.SDK_INT < 33 || granted(Manifest.permission.POST_NOTIFICATIONS)
        val storage = granted(Manifest.permission.READ_EXTERNAL_STORAGE)
        val overlay = Settings.canDrawOverlays(app)
        _uiState.update {
            it.copy(
                notificationsGranted = notifications,
                storageGranted = storage,
                overlayGranted = overlay,
                allBasicPermissionsGranted = notifications && storage && overlay
            )
        }
    }

    fun selectPermissionLevel(level: PermissionLevel) {
        _uiState.update { it.copy(selectedPermissionLevel = level) }
    }

    /** Saves the chosen level as the tool permission master switch; nothing when none is chosen. */
    fun savePermissionLevel() {
        val level = _uiState.value.selectedPermissionLevel ?: return
        viewModelScope.launch {
            permissionSystem.saveMasterSwitch(level)
            _uiState.update { it.copy(savedPermissionLevel = level) }
        }
    }

    companion object {
        private const val PREFS = "permission_guide"
        private const val KEY_DONE = "guide_done"

        /** Whether the first-run guide was finished; until then the app opens on it. */
        fun isGuideDone(context: Context): Boolean =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_DONE, false)

        fun markGuideDone(context: Context) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_DONE, true).apply()
        }
    }

    class Factory(private val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            PermissionGuideViewModel(context.applicationContext as Application) as T
    }
}
