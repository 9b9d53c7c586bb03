/*
 * Bridges web requests to the chat input settings held by ChatServiceCore. resolveState reads the
 * current value of each settings flow and packs them into a WebInputSettingsState. update applies
 * only the request fields that are non-null and differ from the current value. It then calls
 * waitForUpdate, which polls resolveState until the requested values show up, so the state it
 * returns reflects the writes whenever they land in time.
 */
package com.ai.assistance.operit.integrations.http.bridge

import android.content.Context
import com.ai.assistance.operit.integrations.http.WebInputSettingsState
import com.ai.assistance.operit.integrations.http.WebUpdateInputSettingsRequest
import com.ai.assistance.operit.services.ChatServiceCore
import com.ai.assistance.operit.ui.permissions.PermissionLevel
import com.ai.assistance.operit.ui.permissions.ToolPermissionSystem
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

class WebChatInputSettingsBridge(
    private val appContext: Context,
    private val core: ChatServiceCore
) {
    /**
     * Each flow is read with first(), one after another, so the result is a series of separate
     * reads, not one atomic snapshot.
     */
    suspend fun resolveState(): WebInputSettingsState {
        val api = core.apiConfigDelegate
        val ui = core.uiStateDelegate
        val permissionLevel = ui.masterPermissionLevel.first()
        val currentNativeWindowSize = core.currentWindowSizeFlow.first()
        val contextLength = api.effectiveBaseContextLength.first()
        val maxContextLength = api.effectiveMaxContextLengthSetting.first()
        val currentWindowSize = api.effectiveContextLength.first()
        val enableThinkingMode = api.enableThinkingMode.first()
        val thinkingOptionId = api.thinkingOptionId.first()
        val enableMemoryAutoUpdate = api.enableMemoryAutoUpdate.first()
        val enableAutoRead = api.enableAutoRead.first()
        val enableMaxContextMode = api.effectiveEnableMaxContextMode.first()
        val enableTools = api.enableTools.first()
        val disableStreamOutput = api.disableStreamOutput.first()
        val disableUserPreferenceDescription = api.disableUserPreferenceDescription.first()

        return WebInputSettingsState(
            enableThinkingMode = enableThinkingMode,
            thinkingOptionId = thinkingOptionId,
            enableMemoryAutoUpdate = enableMemoryAutoUpdate,
            enableAutoRead = enableAutoRead,
            enableMaxContextMode = enableMaxContextMode,
            enableTools = enableTools,
            disableStreamOutput = disableStreamOutput,
            disableUserPreferenceDescription = disableUserPreferenceDescription,
            permissionLevel = permissionLevel.name,
            currentNativeWindowSize = currentNativeWindowSize.toLong(),
            contextLength = contextLength,
            maxContextLength = maxContextLength,
            currentWindowSize = currentWindowSize,
            currentTokens = (currentWindowSize * 1024f).toLong().coerceAtLeast(0L)
        )
    }

    /**
     * A null field in the request leaves that setting untouched. The call returns the polled state
     * rather than assuming the writes took effect.
     */
    suspend fun update(request: WebUpdateInputSettingsRequest): WebInputSettingsState {
        val api = core.apiConfigDelegate
        val ui = core.uiStateDelegate
        val toolPermissionSystem = ToolPermissionSystem.getInstance(appContext)

        // Boolean settings are changed only through toggle methods, so the current value is
        // compared with the target first. Toggling without this check would flip a setting that
        // already matches the request.
        request.enableThinkingMode?.let { target ->
            if (api.enableThinkingMode.value != target) {
                api.toggleThinkingMode()
            }
        }
        request.thinkingOptionId?.let { target ->
            if (api.thinkingOptionId.value != target) {
                api.updateThinkingOptionId(target)
            }
        }
        request.enableMemoryAutoUpdate?.let { target ->
            if (api.enableMemoryAutoUpdate.value != target) {
                api.toggleMemoryAutoUpdate()
            }
        }
        request.enableAutoRead?.let { target ->
            if (api.enableAutoRead.value != target) {
                api.toggleAutoRead()
            }
        }
        // The check uses the effective max-context flag, the same value resolveState reports, so a
        // request that already matches causes no toggle.
        request.enableMaxContextMode?.let { target ->
            if (api.effectiveEnableMaxContextMode.value != target) {
                api.toggleEnableMaxContextMode()
            }
        }
        request.enableTools?.let { target ->
            if (api.enableTools.value != target) {
                api.toggleTools()
            }
        }
        request.disableStreamOutput?.let { target ->
            if (api.disableStreamOutput.value != target) {
                api.toggleDisableStreamOutput()
            }
        }
        request.disableUserPreferenceDescription?.let { target ->
            if (api.disableUserPreferenceDescription.value != target) {
                api.toggleDisableUserPreferenceDescription()
            }
        }
        // Whitespace is trimmed, and blank strings are ignored. The value is upper-cased with
        // Locale.US before parsing, so lowercase input is accepted and the result does not depend
        // on the device locale.
        request.permissionLevel?.trim()?.takeIf { it.isNotBlank() }?.let { value ->
            val target = PermissionLevel.fromString(value.uppercase(Locale.US))
            if (ui.masterPermissionLevel.value != target) {
                // The new level is written both to the tool permission system and to the UI state
                // delegate, so the two stay in step.
                toolPermissionSystem.saveMasterSwitch(target)
                ui.updateMasterPermissionLevel(target)
            }
        }
        return waitForUpdate(request)
    }

    // Polls the settings until they reflect the requested values; after the last attempt the current state is returned as is.
    private suspend fun waitForUpdate(request: WebUpdateInputSettingsRequest): WebInputSettingsState {
        // There are at most 12 attempts with a 30 ms pause after each miss, so about 360 ms of
        // delay in total, plus the read time, before giving up.
        repeat(12) {
            val state = resolveState()
            // A field matches when the request left it null or the state holds the requested
            // value. For permissionLevel, a blank string counts as unrequested, and other strings
            // are parsed the same way as in update and compared by enum name.
            val matches =
                (request.enableThinkingMode == null || state.enableThinkingMode == request.enableThinkingMode) &&
                    (request.thinkingOptionId == null || state.thinkingOptionId == request.thinkingOptionId) &&
                    (request.enableMemoryAutoUpdate == null || state.enableMemoryAutoUpdate == request.enableMemoryAutoUpdate) &&
                    (request.enableAutoRead == null || state.enableAutoRead == request.enableAutoRead) &&
                    (request.enableMaxContextMode == null || state.enableMaxContextMode == request.enableMaxContextMode) &&
                    (request.enableTools == null || state.enableTools == request.enableTools) &&
                    (request.disableStreamOutput == null || state.disableStreamOutput == request.disableStreamOutput) &&
                    (request.disableUserPreferenceDescription == null ||
                        state.disableUserPreferenceDescription == request.disableUserPreferenceDescription) &&
                    (request.permissionLevel == null || request.permissionLevel.isBlank() ||
                        state.permissionLevel == PermissionLevel.fromString(request.permissionLevel.uppercase(Locale.US)).name)
            if (matches) {
                return state
            }
            delay(30)
        }
        // If all 12 attempts miss, one more fresh read is returned, which may still differ from
        // the request.
        return resolveState()
    }
}
