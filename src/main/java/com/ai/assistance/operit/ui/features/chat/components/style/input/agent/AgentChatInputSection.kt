/*
 * Builds the agent-style chat input by wrapping ClassicChatInputSection for the message area and
 * adding a toolbar row under it: a model chip and a tune button, each anchoring its own dropdown.
 * Displayed settings come only from flows collected from ChatViewModel, the permission system and
 * user preferences, not from local copies, and the toggles call back into those objects. Popup
 * visibility lives in remembered MutableState objects that are handed to helpers and to the
 * settings content, so code outside this function can open or close them. The token-limit flag is
 * created here and shared with the classic section, so an Enter press and the send button raise
 * one dialog.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import com.ai.assistance.operit.ui.features.chat.components.style.input.common.memorySpacesState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.AttachmentInfo
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.preferences.FunctionalConfigManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.ui.features.chat.components.style.input.classic.ClassicChatInputSection
import com.ai.assistance.operit.ui.features.chat.components.style.input.common.PendingQueueMessageItem
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel
import com.ai.assistance.operit.ui.permissions.PermissionLevel
import com.ai.assistance.operit.ui.features.chat.screens.isOverTokenLimit
import com.ai.assistance.operit.ui.permissions.ToolPermissionSystem
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The agent-style input: the message field (Enter sends, Shift+Enter breaks the line) over a
 * toolbar with the model label chip and its selector popup, and the extra-settings popup (memory
 * profile, planning, auto-read, auto-approve, disable settings, manage tools).
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@Composable
fun AgentChatInputSection(
    actualViewModel: ChatViewModel,
    userMessage: TextFieldValue,
    onUserMessageChange: (TextFieldValue) -> Unit,
    onSendMessage: () -> Unit,
    onQueueMessage: () -> Unit,
    onCancelMessage: () -> Unit,
    isLoading: Boolean,
    attachments: List<AttachmentInfo>,
    onRemoveAttachment: (String) -> Unit,
    onInsertAttachment: (AttachmentInfo) -> Unit,
    showAttachmentPanel: Boolean,
    setShowAttachmentPanel: (Boolean) -> Unit,
    replyToMessage: ChatMessage?,
    onClearReply: () -> Unit,
    pendingQueue: List<PendingQueueMessageItem>,
    onSendQueuedMessage: (Long) -> Unit,
    onEditQueuedMessage: (Long) -> Unit,
    onDeleteQueuedMessage: (Long) -> Unit,
    onOpenFloating: (() -> Unit)? = null,
    onNavigateToModelConfig: () -> Unit = {},
    onNavigateToPackageManager: () -> Unit = {},
    onNavigateToUserPreferences: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The context feeds the singleton lookups, FunctionalConfigManager and the popup helpers; the
    // scope is tied to this composable, so jobs launched in it are cancelled when the section
    // leaves composition.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so each popup's open state survives recomposition; the model chip's handler
    // closes the extra-settings popup before toggling its own.
    val showModelSelectorPopup = remember { mutableStateOf(false) }
    val showExtraSettingsPopup = remember { mutableStateOf(false) }
    val showMemoryDropdown = remember { mutableStateOf(false) }
    val showDisableSettingsDropdown = remember { mutableStateOf(false) }
    // Created here rather than left to the classic section's default, so the Enter handler and the
    // classic send button set the same flag and only one dialog appears.
    val showTokenLimitDialog = remember { mutableStateOf(false) }
    // Non-null means the info dialog at the end of this function is showing; the pair holds its
    // title and description.
    val infoPopupContent = remember { mutableStateOf<Pair<String, String>?>(null) }

    // Each collectAsState recomposes this section when the ViewModel emits, so switches and the
    // model check mark follow the stored values.
    val configs by actualViewModel.modelConfigs.collectAsState()
    val activeConfigId by actualViewModel.activeConfigId.collectAsState()
    val enableAiPlanning by actualViewModel.enableAiPlanning.collectAsState()
    val enableAutoRead by actualViewModel.enableAutoRead.collectAsState()
    val enableTools by actualViewModel.enableTools.collectAsState()
    val disableStreamOutput by actualViewModel.disableStreamOutput.collectAsState()
    val disableUserPreferenceDescription by actualViewModel.disableUserPreferenceDescription.collectAsState()
    val disableLatexDescription by actualViewModel.disableLatexDescription.collectAsState()
    // The local name enableMemoryQuery holds the enableMemoryAutoUpdate flow's value and is passed
    // on as the memory switch's state.
    val enableMemoryQuery by actualViewModel.enableMemoryAutoUpdate.collectAsState()

    val userPreferencesManager = remember { UserPreferencesManager.getInstance(context) }
    val permissionSystem = remember { ToolPermissionSystem.getInstance(context) }
    // Until the master switch flow emits, the settings popup shows ASK.
    val permissionLevel by permissionSystem.masterSwitchFlow.collectAsState(initial = PermissionLevel.ASK)
    val currentMemoryId by userPreferencesManager.activeMemorySpaceIdFlow.collectAsState(initial = "")
    // The memory space list comes from the same preferences manager that supplies the active id.
    val profiles by memorySpacesState(userPreferencesManager)

    val currentChatId by actualViewModel.currentChatId.collectAsState()
    val chatHistories by actualViewModel.chatHistories.collectAsState()
    // The current chat's history entry is looked up by id; when none matches, null is passed, and
    // the result gates both the Enter path and the send button.
    val isOverTokenLimit = isOverTokenLimit(actualViewModel, chatHistories.firstOrNull { it.id == currentChatId })

    // Blank text with no attachments cannot be sent: "   " alone gives false, while blank text
    // plus one attachment gives true.
    val canSendMessage = userMessage.text.isNotBlank() || attachments.isNotEmpty()
    // Enter-to-send is fixed on here, and isLoading is passed as showQueueAction; the handler gets
    // the same callbacks and token-limit state as the visible buttons.
    val enterHandler = EnterToSendKeyHandler(
        enableEnterToSend = true, canSendMessage = canSendMessage, showQueueAction = isLoading,
        onQueueMessage = onQueueMessage, setShowAttachmentPanel = setShowAttachmentPanel,
        isOverTokenLimit = isOverTokenLimit, showTokenLimitDialog = showTokenLimitDialog, onSendMessage = onSendMessage
    )

    Column(modifier = modifier.fillMaxWidth()) {
        // The attachment-panel setter is wrapped: the boolean the classic section passes is
        // ignored, and the helper gets the current showAttachmentPanel together with both popup
        // states. The key handler is installed through onPreviewKeyEvent on the text field, so it
        // sees each key before the field handles it.
        ClassicChatInputSection(
            userMessage = userMessage, onUserMessageChange = onUserMessageChange, onSendMessage = onSendMessage,
            onCancelMessage = onCancelMessage, isLoading = isLoading, attachments = attachments,
            onRemoveAttachment = onRemoveAttachment, onInsertAttachment = onInsertAttachment,
            showAttachmentPanel = showAttachmentPanel,
            setShowAttachmentPanel = { ClosePopupsAndToggleAttachmentPanel(showModelSelectorPopup, showExtraSettingsPopup, setShowAttachmentPanel, showAttachmentPanel) },
            replyToMessage = replyToMessage, onClearReply = onClearReply, pendingQueue = pendingQueue,
            onSendQueuedMessage = onSendQueuedMessage, onEditQueuedMessage = onEditQueuedMessage,
            onDeleteQueuedMessage = onDeleteQueuedMessage, onOpenFloating = onOpenFloating,
            isOverTokenLimit = isOverTokenLimit, textFieldModifier = Modifier.onPreviewKeyEvent(enterHandler),
            showTokenLimitDialog = showTokenLimitDialog
        )
        // Each control sits in its own Box so its DropdownMenu anchors to that control.
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Box {
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    modifier = Modifier.testTag("agent_model_label").clickable {
                        // Closing the other popup first keeps both menus from being open at once
                        // when the chip is tapped.
                        showExtraSettingsPopup.value = false
                        showModelSelectorPopup.value = !showModelSelectorPopup.value
                    }
                ) {
                    // Shows the active config's name; when no config in the list has the active
                    // id, the raw id is shown instead.
                    ModelLabelRow(configs.firstOrNull { it.id == activeConfigId }?.name ?: activeConfigId, showModelSelectorPopup, context)
                }
                DropdownMenu(expanded = showModelSelectorPopup.value, onDismissRequest = { CloseModelSelectorPopup(showModelSelectorPopup) }) {
                    // One entry per config with a check on the active one; selection runs in the
                    // composition scope with a new FunctionalConfigManager and is handed the popup
                    // state.
                    configs.forEach { config ->
                        DropdownMenuItem(
                            text = { Text(config.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                            leadingIcon = { if (config.id == activeConfigId) Icon(Icons.Default.Check, null, Modifier.size(16.dp)) },
                            onClick = {
                                scope.launch { selectModel(FunctionalConfigManager(context), config.id, 0, context, showModelSelectorPopup) }
                            }
                        )
                    }
                    // The last entry leaves the list for model configuration, handing the popup
                    // state and navigation callback to a helper.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.model_config)) },
                        leadingIcon = { Icon(Icons.Default.Settings, null, Modifier.size(16.dp)) },
                        onClick = { NavigateToModelConfig(showModelSelectorPopup, onNavigateToModelConfig) }
                    )
                }
            }
            Box {
                // The tune button passes both popup states to its helper.
                IconButton(onClick = { ClosePopupsAndToggleExtraSettings(showModelSelectorPopup, showExtraSettingsPopup) }) {
                    Icon(Icons.Default.Tune, contentDescription = stringResource(R.string.chat_input_settings))
                }
                // Fixed 300dp width; tapping outside only hides this popup, so nested dropdown
                // flags keep their values and reopen as they were left.
                DropdownMenu(
                    expanded = showExtraSettingsPopup.value,
                    onDismissRequest = { showExtraSettingsPopup.value = false },
                    modifier = Modifier.width(300.dp)
                ) {
                    // The content gets current values plus ViewModel method references; the nested
                    // dropdown and info states are passed as MutableState so rows inside can
                    // change them without calling back into this function.
                    AgentExtraSettingsPopupColumnContent(
                        preferenceProfiles = profiles,
                        currentProfileId = currentMemoryId,
                        onSelectMemory = { id -> scope.launch { selectMemory(userPreferencesManager, id, context, showExtraSettingsPopup) } },
                        onManageMemory = { NavigateToUserPreferences(showExtraSettingsPopup, onNavigateToUserPreferences) },
                        enableMemoryQuery = enableMemoryQuery,
                        onToggleMemoryQuery = actualViewModel::toggleMemoryAutoUpdate,
                        onManualMemoryUpdate = actualViewModel::manualMemoryUpdate,
                        onDismiss = { showExtraSettingsPopup.value = false },
                        enableAiPlanning = enableAiPlanning,
                        onToggleAiPlanning = actualViewModel::toggleAiPlanning,
                        isAutoReadEnabled = enableAutoRead,
                        onToggleAutoRead = actualViewModel::toggleAutoRead,
                        permissionLevel = permissionLevel,
                        onTogglePermission = {
                            scope.launch {
                                // Reads the latest stored level from the flow instead of the
                                // collected permissionLevel, then flips it: ALLOW becomes ASK and
                                // any other level becomes ALLOW.
                                val current = permissionSystem.masterSwitchFlow.first()
                                permissionSystem.saveMasterSwitch(if (current == PermissionLevel.ALLOW) PermissionLevel.ASK else PermissionLevel.ALLOW)
                            }
                        },
                        enableTools = enableTools,
                        onToggleTools = actualViewModel::toggleTools,
                        disableStreamOutput = disableStreamOutput,
                        onToggleDisableStreamOutput = actualViewModel::toggleDisableStreamOutput,
                        disableUserPreferenceDescription = disableUserPreferenceDescription,
                        onToggleDisableUserPreferenceDescription = actualViewModel::toggleDisableUserPreferenceDescription,
                        disableLatexDescription = disableLatexDescription,
                        onToggleDisableLatexDescription = actualViewModel::toggleDisableLatexDescription,
                        onManageTools = { NavigateToPackageManager(showExtraSettingsPopup, onNavigateToPackageManager) },
                        showMemoryDropdown = showMemoryDropdown,
                        context = context,
                        infoPopupContent = infoPopupContent,
                        showDisableSettingsDropdown = showDisableSettingsDropdown
                    )
                }
            }
        }
    }

    // Drawn after the column rather than inside the dropdown; both dismissing and OK clear the
    // pair, which hides the dialog.
    infoPopupContent.value?.let { (title, description) ->
        AlertDialog(
            onDismissRequest = { infoPopupContent.value = null },
            title = { Text(title) },
            text = { Text(description) },
            confirmButton = { TextButton(onClick = { infoPopupContent.value = null }) { Text(stringResource(R.string.ok)) } }
        )
    }
}
