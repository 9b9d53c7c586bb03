/*
 * Lays out the agent's extra settings as one vertical column of rows, covering memory, planning,
 * auto-read, auto-approve and a grouped set of disable options. Every checked value and action
 * comes from the caller, and this code only maps those values onto item composables and picks
 * icons from the current state. Two MutableState flags hold the open state of the memory dropdown
 * and the disable-settings dropdown. They are read here through .value and written back through
 * remembered setter objects. Each row also gets an info callback built from the same context and
 * infoPopupContent state.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.VolumeOff
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.outlined.Hub
import androidx.compose.material.icons.outlined.LinkOff
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.Security
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.MemorySpace
import com.ai.assistance.operit.ui.permissions.PermissionLevel

/**
 * Declared on ColumnScope, so it can only be called from a column scope such as the dropdown
 * content, yet it emits its own nested Column that fills the available width. The permission level
 * is reduced to a boolean for the auto-approve row. Only PermissionLevel.ALLOW shows it checked
 * with the rounded Security icon, and any other level shows it unchecked with the outlined icon.
 */
@Composable
internal fun ColumnScope.AgentExtraSettingsPopupColumnContent(
    preferenceProfiles: List<MemorySpace>,
    currentProfileId: String,
    onSelectMemory: (String) -> Unit,
    onManageMemory: () -> Unit,
    enableMemoryQuery: Boolean,
    onToggleMemoryQuery: () -> Unit,
    onManualMemoryUpdate: () -> Unit,
    onDismiss: () -> Unit,
    enableAiPlanning: Boolean,
    onToggleAiPlanning: () -> Unit,
    isAutoReadEnabled: Boolean,
    onToggleAutoRead: () -> Unit,
    permissionLevel: PermissionLevel,
    onTogglePermission: () -> Unit,
    enableTools: Boolean,
    onToggleTools: () -> Unit,
    disableStreamOutput: Boolean,
    onToggleDisableStreamOutput: () -> Unit,
    disableUserPreferenceDescription: Boolean,
    onToggleDisableUserPreferenceDescription: () -> Unit,
    disableLatexDescription: Boolean,
    onToggleDisableLatexDescription: () -> Unit,
    onManageTools: () -> Unit,
    showMemoryDropdown: MutableState<Boolean>,
    context: Context,
    infoPopupContent: MutableState<Pair<String, String>?>,
    showDisableSettingsDropdown: MutableState<Boolean>
) {
    // Detailed settings in a vertical list (the DropdownMenu that holds it scrolls)
    Column(
        modifier =
            Modifier.fillMaxWidth()
                .padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A keyless remember keeps one setter object for the life of this composition. It holds
        // the MutableState itself rather than its value, so it stays valid as the flag flips. The
        // caller must keep passing the same state instance for writes to reach the flag read
        // below.
        val setShowMemoryDropdown1 = remember { MemoryDropdownToggle(showMemoryDropdown) }
        // Memory profile item
        AgentMemorySelectorItem(
            preferenceProfiles = preferenceProfiles,
            currentProfileId = currentProfileId,
            onSelectMemory = onSelectMemory,
            showMemoryDropdown = showMemoryDropdown.value,
            setShowMemoryDropdown = setShowMemoryDropdown1,
            onManageMemory = onManageMemory,
            onInfoClick = MemorySelectorInfoAction(context, infoPopupContent)
        )

        // Memory attachment toggle
        AgentSimpleToggleSettingItem(
            title = stringResource(R.string.memory_attachment),
            icon =
                if (enableMemoryQuery) Icons.Rounded.Link
                else Icons.Outlined.LinkOff,
            checked = enableMemoryQuery,
            onCheckedChange = onToggleMemoryQuery,
            onInfoClick = MemoryAttachmentInfoAction(context, infoPopupContent)
        )

        // Manual memory update button
        val manualMemoryUpdateText: String = stringResource(R.string.manual_memory_update)
        // The icon is fixed because this row is an action with no on/off state to reflect.
        val manualMemoryUpdateIcon = Icons.Outlined.Save
        // Keyed on both callbacks, so a new action object is built only when either lambda changes
        // identity; otherwise the same instance is reused across recompositions. The info
        // callbacks, by contrast, are constructed anew on every recomposition.
        val setManualMemoryUpdate1 = remember(onManualMemoryUpdate, onDismiss) { ManualMemoryUpdateAction(onManualMemoryUpdate, onDismiss) }
        // Action row with no checked value; the remembered action is its click handler.
        AgentActionSettingItem(
            title = manualMemoryUpdateText,
            icon = manualMemoryUpdateIcon,
            onActionClick = setManualMemoryUpdate1,
            onInfoClick = ManualMemoryUpdateInfoAction(context, infoPopupContent)
        )

        // AI Planning toggle
        AgentSimpleToggleSettingItem(
            title = stringResource(R.string.ai_planning_mode),
            icon = Icons.Outlined.Hub,
            checked = enableAiPlanning,
            onCheckedChange = onToggleAiPlanning,
            onInfoClick = AgentExtraSettingsAiPlanningInfo(context, infoPopupContent)
        )

        // Auto-read toggle
        AgentSimpleToggleSettingItem(
            title = stringResource(R.string.auto_read_message),
            icon =
                if (isAutoReadEnabled) Icons.AutoMirrored.Rounded.VolumeUp
                else Icons.AutoMirrored.Outlined.VolumeOff,
            checked = isAutoReadEnabled,
            onCheckedChange = onToggleAutoRead,
            onInfoClick = AgentExtraSettingsAutoReadInfo(context, infoPopupContent)
        )

        // Permission level toggle
        AgentSimpleToggleSettingItem(
            title = stringResource(R.string.auto_approve),
            icon =
                if (permissionLevel == PermissionLevel.ALLOW)
                    Icons.Rounded.Security
                else Icons.Outlined.Security,
            checked = permissionLevel == PermissionLevel.ALLOW,
            onCheckedChange = onTogglePermission,
            onInfoClick = AgentExtraSettingsAutoApproveInfo(context, infoPopupContent)
        )

        // Follows the same pattern as the memory toggle: a keyless remembered setter over
        // showDisableSettingsDropdown. The group reads .value, so it recomposes whenever the
        // setter writes true or false. The group takes five separate info callbacks, one per
        // disable option plus tool management, and each is built from the same context and popup
        // state.
        val setShowDisableSettingsDropdown1 =
            remember { AgentExtraSettingsDisableDropdownToggle(showDisableSettingsDropdown) }
        // Disable settings dropdown item
        AgentDisableSettingsGroupItem(
            enableTools = enableTools,
            onToggleTools = onToggleTools,
            disableStreamOutput = disableStreamOutput,
            onToggleStreamOutput = onToggleDisableStreamOutput,
            disableUserPreferenceDescription = disableUserPreferenceDescription,
            onToggleUserPreferenceDescription = onToggleDisableUserPreferenceDescription,
            disableLatexDescription = disableLatexDescription,
            onToggleLatexDescription = onToggleDisableLatexDescription,
            showDisableSettingsDropdown = showDisableSettingsDropdown.value,
            setShowDisableSettingsDropdown = setShowDisableSettingsDropdown1,
            onManageTools = onManageTools,
            onToolsInfoClick = DisableSettingsInfoAction10(context, infoPopupContent),
            onStreamOutputInfoClick = DisableSettingsInfoAction11(context, infoPopupContent),
            onUserPreferenceDescriptionInfoClick = DisableSettingsInfoAction12(context, infoPopupContent),
            onLatexDescriptionInfoClick = DisableSettingsInfoAction13(context, infoPopupContent),
            onManageToolsInfoClick = DisableSettingsInfoAction14(context, infoPopupContent)
        )
    }
}
