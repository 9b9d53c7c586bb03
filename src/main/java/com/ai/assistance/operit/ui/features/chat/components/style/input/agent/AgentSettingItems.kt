/*
 * Builds the rows of the agent input's settings popup and the small callable classes its click
 * handlers use. Every icon-title row goes through SettingRow, which lays out the icon, a weighted
 * title, an info button and a trailing slot; toggles put a Switch there and actions leave it
 * empty. The memory selector and the disable-settings group hold no state of their own: they draw
 * an inline list when their boolean is true and ask the caller to flip it through a setter. The
 * info classes fix a title and description resource pair and write the resolved strings into a
 * shared state, and handleEnterSendAction ranks the outcomes of Enter.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.MemorySpace

/** Rows of the agent input's extra-settings popup and the info texts their (i) buttons show. */

internal class MemoryDropdownToggle(private val showMemoryDropdown: MutableState<Boolean>) : (Boolean) -> Unit {
    /**
     * Implements the (Boolean) -> Unit setter type by writing straight into the given state, so a
     * composable taking a setter can drive a flag it does not own.
     */
    override fun invoke(show: Boolean) {
        showMemoryDropdown.value = show
    }
}

internal class ManualMemoryUpdateAction(
    private val onManualMemoryUpdate: () -> Unit,
    private val onDismiss: () -> Unit
) : () -> Unit {
    /**
     * The update is requested first and the popup dismissed second, both on the same click.
     */
    override fun invoke() {
        onManualMemoryUpdate()
        onDismiss()
    }
}

/** Fills the info popup with a title and a description string. */
internal open class InfoPopupAction(
    private val context: Context,
    private val infoPopupContent: MutableState<Pair<String, String>?>,
    private val titleRes: Int,
    private val descriptionRes: Int
) : () -> Unit {
    /**
     * Strings are resolved through the context at click time; writing a non-null pair into the
     * state AgentChatInputSection holds is what opens its info dialog.
     */
    override fun invoke() {
        infoPopupContent.value = context.getString(titleRes) to context.getString(descriptionRes)
    }
}

/**
 * Each subclass only fixes which title and description resources are shown; construction needs a
 * context and the shared info state.
 */
internal class MemorySelectorInfoAction(c: Context, p: MutableState<Pair<String, String>?>) :
    InfoPopupAction(c, p, R.string.memory, R.string.memory_desc)
internal class MemoryAttachmentInfoAction(c: Context, p: MutableState<Pair<String, String>?>) :
    InfoPopupAction(c, p, R.string.memory_attachment, R.string.memory_attachment_desc)
internal class ManualMemoryUpdateInfoAction(c: Context, p: MutableState<Pair<String, String>?>) :
    InfoPopupAction(c, p, R.string.manual_memory_update, R.string.manual_memory_update_desc)
/**
 * DisableSettingsInfoAction10 to 14 match, in order, the five rows of the disable-settings group:
 * tools, stream output, user-preference description, LaTeX description and manage tools.
 */
internal class DisableSettingsInfoAction10(c: Context, p: MutableState<Pair<String, String>?>) :
    InfoPopupAction(c, p, R.string.enable_tools, R.string.enable_tools_desc)
internal class DisableSettingsInfoAction11(c: Context, p: MutableState<Pair<String, String>?>) :
    InfoPopupAction(c, p, R.string.disable_stream_output, R.string.disable_stream_output_desc)
internal class DisableSettingsInfoAction12(c: Context, p: MutableState<Pair<String, String>?>) :
    InfoPopupAction(c, p, R.string.disable_user_preference_description, R.string.disable_user_preference_description_desc)
internal class DisableSettingsInfoAction13(c: Context, p: MutableState<Pair<String, String>?>) :
    InfoPopupAction(c, p, R.string.disable_latex_description, R.string.disable_latex_description_desc)
internal class DisableSettingsInfoAction14(c: Context, p: MutableState<Pair<String, String>?>) :
    InfoPopupAction(c, p, R.string.manage_tools, R.string.manage_tools_desc)

@Composable
private fun InfoButton(onInfoClick: () -> Unit) {
    // A 28dp button around a 16dp icon keeps the info target small inside a row; the tint is
    // onSurfaceVariant at 70% opacity.
    IconButton(onClick = onInfoClick, modifier = Modifier.size(28.dp)) {
        Icon(Icons.Outlined.Info, stringResource(R.string.details), Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f))
    }
}

@Composable
private fun SettingRow(
    title: String,
    icon: ImageVector,
    onClick: () -> Unit,
    onInfoClick: () -> Unit,
    trailing: @Composable () -> Unit
) {
    // The whole row is clickable, but the info button and trailing controls consume their own
    // taps, so pressing the info icon does not also run onClick.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the title all remaining width, pushing the info button and trailing
        // slot to the end of the row.
        Text(title, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        InfoButton(onInfoClick)
        trailing()
    }
}

@Composable
internal fun AgentSimpleToggleSettingItem(
    title: String,
    icon: ImageVector,
    checked: Boolean,
    onCheckedChange: () -> Unit,
    onInfoClick: () -> Unit
) {
    // Both a row tap and the Switch call onCheckedChange, which takes no value: the Switch's
    // requested state is dropped, so the callback must flip the setting itself and checked only
    // mirrors what the caller reports.
    SettingRow(title, icon, onCheckedChange, onInfoClick) {
        Switch(checked = checked, onCheckedChange = { onCheckedChange() })
    }
}

@Composable
internal fun AgentActionSettingItem(title: String, icon: ImageVector, onActionClick: () -> Unit, onInfoClick: () -> Unit) {
    // An action row has nothing in the trailing slot; a tap anywhere except the info button runs
    // onActionClick.
    SettingRow(title, icon, onActionClick, onInfoClick) {}
}

@Composable
internal fun AgentMemorySelectorItem(
    preferenceProfiles: List<MemorySpace>,
    currentProfileId: String,
    onSelectMemory: (String) -> Unit,
    showMemoryDropdown: Boolean,
    setShowMemoryDropdown: (Boolean) -> Unit,
    onManageMemory: () -> Unit,
    onInfoClick: () -> Unit
) {
    // The label falls back to the raw id when no space in the list has currentProfileId.
    val current = preferenceProfiles.firstOrNull { it.id == currentProfileId }?.name ?: currentProfileId
    // Tapping the row asks the caller to flip the dropdown; the arrow points up while it is open.
    SettingRow("${stringResource(R.string.memory)}: $current", Icons.Outlined.Person, { setShowMemoryDropdown(!showMemoryDropdown) }, onInfoClick) {
        Icon(if (showMemoryDropdown) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown, null, Modifier.size(18.dp))
    }
    if (showMemoryDropdown) {
        // The list opens inline under the row, indented 36dp, so it stays inside the surrounding
        // popup instead of opening a separate menu.
        Column(modifier = Modifier.padding(start = 36.dp)) {
            preferenceProfiles.forEach { profile ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onSelectMemory(profile.id); setShowMemoryDropdown(false) }
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(profile.name, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    if (profile.id == currentProfileId) Icon(Icons.Default.Check, null, Modifier.size(16.dp))
                }
            }
            // The manage link follows the spaces and is shown even when the list is empty.
            Text(
                stringResource(R.string.manage_memory), color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.fillMaxWidth().clickable(onClick = onManageMemory).padding(vertical = 6.dp)
            )
        }
    }
}

@Composable
internal fun AgentDisableSettingsGroupItem(
    enableTools: Boolean,
    onToggleTools: () -> Unit,
    disableStreamOutput: Boolean,
    onToggleStreamOutput: () -> Unit,
    disableUserPreferenceDescription: Boolean,
    onToggleUserPreferenceDescription: () -> Unit,
    disableLatexDescription: Boolean,
    onToggleLatexDescription: () -> Unit,
    showDisableSettingsDropdown: Boolean,
    setShowDisableSettingsDropdown: (Boolean) -> Unit,
    onManageTools: () -> Unit,
    onToolsInfoClick: () -> Unit,
    onStreamOutputInfoClick: () -> Unit,
    onUserPreferenceDescriptionInfoClick: () -> Unit,
    onLatexDescriptionInfoClick: () -> Unit,
    onManageToolsInfoClick: () -> Unit
) {
    // The group header is built by hand rather than with SettingRow: it has no info button, uses
    // the error tint, and its tap flips the group's expanded state through the setter.
    Row(
        modifier = Modifier.fillMaxWidth().clickable { setShowDisableSettingsDropdown(!showDisableSettingsDropdown) }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Outlined.Block, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.error)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.disable_settings), style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Icon(if (showDisableSettingsDropdown) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown, null, Modifier.size(18.dp))
    }
    if (showDisableSettingsDropdown) {
        // Indented 24dp; each child is a regular toggle or action row with its own info button.
        Column(modifier = Modifier.padding(start = 24.dp)) {
            // The tools switch is on when tools are enabled, while the next three are on when
            // their feature is disabled.
            AgentSimpleToggleSettingItem(stringResource(R.string.enable_tools), Icons.Outlined.Build, enableTools, onToggleTools, onToolsInfoClick)
            AgentSimpleToggleSettingItem(stringResource(R.string.disable_stream_output), Icons.Outlined.Block, disableStreamOutput,
                onToggleStreamOutput, onStreamOutputInfoClick)
            AgentSimpleToggleSettingItem(stringResource(R.string.disable_user_preference_description), Icons.Outlined.Block,
                disableUserPreferenceDescription, onToggleUserPreferenceDescription, onUserPreferenceDescriptionInfoClick)
            AgentSimpleToggleSettingItem(stringResource(R.string.disable_latex_description), Icons.Outlined.Block,
                disableLatexDescription, onToggleLatexDescription, onLatexDescriptionInfoClick)
            AgentActionSettingItem(stringResource(R.string.manage_tools), Icons.Outlined.Build, onManageTools, onManageToolsInfoClick)
        }
    }
}

/**
 * Enter in the agent input: queues the message while a reply runs, asks first when it is over the
 * token limit, else sends it and closes the attachment panel. Nothing happens when nothing can be sent.
 */
internal fun handleEnterSendAction(
    canSend: Boolean,
    showQueueAction: Boolean,
    onQueueMessage: () -> Unit,
    setShowAttachmentPanel: (Boolean) -> Unit,
    isOverTokenLimit: Boolean,
    showTokenLimitDialog: MutableState<Boolean>,
    onSendMessage: () -> Unit
) {
    // Without text or attachments the key does nothing, whatever the other flags are.
    if (!canSend) return
    // Order matters: while a reply runs the message is queued even when over the token limit, so
    // the dialog only appears when idle. For example, canSend true, showQueueAction false and
    // isOverTokenLimit true sets the dialog flag and sends nothing.
    when {
        showQueueAction -> onQueueMessage()
        isOverTokenLimit -> showTokenLimitDialog.value = true
        else -> {
            // The panel is closed only after a real send, not after queuing or raising the token
            // dialog.
            onSendMessage()
            setShowAttachmentPanel(false)
        }
    }
}
