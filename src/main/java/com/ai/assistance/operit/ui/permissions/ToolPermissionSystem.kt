package com.ai.assistance.operit.ui.permissions

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

// DataStore扩展属性
private val Context.toolPermissionsDataStore: DataStore<Preferences> by preferencesDataStore("tool_permissions")

/**
 * Decides whether a tool call may run: a per-tool level overrides the master switch; ALLOW runs,
 * FORBID cancels, ASK runs harmless calls and asks the user (through the prompt the UI installs)
 * before a dangerous one. "Always allow" stores ALLOW for that tool.
 */
class ToolPermissionSystem private constructor(private val context: Context) {

    private val masterSwitchKey = androidx.datastore.preferences.core.stringPreferencesKey("master_switch")

    private fun toolKey(toolName: String) = androidx.datastore.preferences.core.stringPreferencesKey("tool_$toolName")

    /** Shows the permission prompt for a call and its description; set by the UI. */
    @Volatile var permissionRequester: (suspend (com.ai.assistance.operit.data.model.AITool, String) -> PermissionRequestResult)? = null

    val masterSwitchFlow: kotlinx.coroutines.flow.Flow<PermissionLevel> =
            context.toolPermissionsDataStore.data.map { PermissionLevel.fromString(it[masterSwitchKey]) }

    /** Per-tool levels that were set, by tool name. */
    val toolPermissionsFlow: kotlinx.coroutines.flow.Flow<Map<String, PermissionLevel>> =
            context.toolPermissionsDataStore.data.map { prefs ->
                prefs.asMap().entries
                        .filter { it.key.name.startsWith("tool_") }
                        .associate { it.key.name.removePrefix("tool_") to PermissionLevel.fromString(it.value as? String) }
            }

    suspend fun saveMasterSwitch(level: PermissionLevel) {
        context.toolPermissionsDataStore.edit { it[masterSwitchKey] = level.name }
    }

    suspend fun saveToolPermission(toolName: String, level: PermissionLevel?) {
        context.toolPermissionsDataStore.edit { prefs ->
            if (level == null) prefs.remove(toolKey(toolName)) else prefs[toolKey(toolName)] = level.name
        }
    }

    suspend fun getToolPermission(toolName: String): PermissionLevel? =
            context.toolPermissionsDataStore.data.first()[toolKey(toolName)]?.let { PermissionLevel.fromString(it) }

    suspend fun getMasterSwitch(): PermissionLevel = masterSwitchFlow.first()

    /** Whether [tool] may run now; asks the user when its level is ASK and the call is dangerous. */
    suspend fun checkToolPermission(tool: com.ai.assistance.operit.data.model.AITool): Boolean {
        val handler = com.ai.assistance.operit.core.tools.AIToolHandler.getInstance(context)
        val level = getToolPermission(tool.name) ?: getMasterSwitch()
        return when (level) {
            PermissionLevel.ALLOW -> true
            PermissionLevel.FORBID -> false
            PermissionLevel.ASK -> {
                if (!handler.isDangerousOperation(tool)) return true
                val requester = permissionRequester ?: return false
                when (requester(tool, handler.getOperationDescription(tool))) {
                    PermissionRequestResult.ALLOW -> true
                    PermissionRequestResult.ALWAYS_ALLOW -> {
                        saveToolPermission(tool.name, PermissionLevel.ALLOW)
                        true
                    }
                    PermissionRequestResult.DENY -> false
                }
            }
        }
    }

    companion object {
        @Volatile private var instance: ToolPermissionSystem? = null

        fun getInstance(context: Context): ToolPermissionSystem {
            val app = context.applicationContext ?: context
            instance?.takeIf { it.context === app }?.let { return it }
            return synchronized(this) {
                instance?.takeIf { it.context === app } ?: ToolPermissionSystem(app).also { instance = it }
            }
        }
    }
}
