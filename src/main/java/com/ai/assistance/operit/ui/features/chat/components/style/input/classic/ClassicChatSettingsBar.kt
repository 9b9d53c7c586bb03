/*
 * Builds the classic input's settings row from view-model flows, preference singletons and local
 * flags. Each indicator watches one flag. The tune button opens one DropdownMenu, and its three
 * sub-lists (configs, thinking options, memory profiles) open inline under their own rows. Toggles
 * call the view model directly. Model and memory picks go through selectModel and selectMemory,
 * unless the active character card pins its own choice; then the id is parked in a pending state,
 * and a confirm dialog drawn after the Row decides. The info, tool-prompt and confirm dialogs all
 * sit outside the menu and show while their state is set.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import com.ai.assistance.operit.ui.features.chat.components.style.input.common.memorySpacesState
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.FunctionalConfigManager
import com.ai.assistance.operit.ui.features.chat.components.style.input.agent.selectModel
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel
import kotlinx.coroutines.launch
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.ui.features.chat.components.style.input.agent.selectMemory
import com.ai.assistance.operit.ui.permissions.PermissionLevel
import com.ai.assistance.operit.ui.permissions.ToolPermissionSystem
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.CharacterCardChatModelBindingMode
import com.ai.assistance.operit.data.model.CharacterCardMemoryProfileBindingMode
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.saveToolPromptOrder
import com.ai.assistance.operit.data.preferences.saveToolPromptVisibilityMap
import com.ai.assistance.operit.ui.features.chat.components.style.input.common.CharacterCardMemoryBindingSwitchConfirmDialog
import com.ai.assistance.operit.ui.features.chat.components.style.input.common.CharacterCardModelBindingSwitchConfirmDialog
import com.ai.assistance.operit.ui.features.chat.components.style.input.common.ThinkingQualitySlider
import com.ai.assistance.operit.ui.features.chat.components.style.input.common.ToolPromptManagerDialog

/**
 * The classic input's settings bar: icons for the settings that are on (thinking, guidance,
 * planning, auto-read) or off (tools, streaming, preference and LaTeX descriptions), and a menu
 * to switch the model config and turn each setting on or off, with an info popup per item.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@Composable
fun ClassicChatSettingsBar(
    viewModel: ChatViewModel,
    onNavigateToUserPreferences: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The context goes to the singletons' getInstance calls, to selectModel and selectMemory, and
    // to every info action.
    val context = LocalContext.current
    // Saves and picks run in this scope, which is cancelled when the bar leaves composition.
    val scope = rememberCoroutineScope()
    // Every flag here comes from a view-model flow, so a switch moves only after the view model
    // updates that flow, not at the moment of the tap.
    val configs by viewModel.modelConfigs.collectAsState()
    val activeConfigId by viewModel.activeConfigId.collectAsState()
    val enableThinkingMode by viewModel.enableThinkingMode.collectAsState()
    val enableThinkingGuidance by viewModel.enableThinkingGuidance.collectAsState()
    val thinkingQualityLevel by viewModel.thinkingQualityLevel.collectAsState()
    val enableAiPlanning by viewModel.enableAiPlanning.collectAsState()
    val enableMemoryAutoUpdate by viewModel.enableMemoryAutoUpdate.collectAsState()
    val enableAutoRead by viewModel.enableAutoRead.collectAsState()
    val enableTools by viewModel.enableTools.collectAsState()
    val disableStreamOutput by viewModel.disableStreamOutput.collectAsState()
    val disableUserPreferenceDescription by viewModel.disableUserPreferenceDescription.collectAsState()
    val disableLatexDescription by viewModel.disableLatexDescription.collectAsState()

    // The three sub-list flags are separate from showMenu, so closing the menu does not reset
    // them.
    val showMenu = remember { mutableStateOf(false) }
    val showModelDropdown = remember { mutableStateOf(false) }
    val showThinkingDropdown = remember { mutableStateOf(false) }
    val showMemoryDropdown = remember { mutableStateOf(false) }
    // Remembered, so getInstance runs once per composition of the bar and not on each
    // recomposition.
    val userPreferencesManager = remember { UserPreferencesManager.getInstance(context) }
    val currentMemoryId by userPreferencesManager.activeMemorySpaceIdFlow.collectAsState(initial = "")
    // Starts as an empty list, so the memory sub-list has no entries until the spaces load.
    val profiles by memorySpacesState(userPreferencesManager)
    val permissionSystem = remember { ToolPermissionSystem.getInstance(context) }
    val cardManager = remember { CharacterCardManager.getInstance(context) }
    // Null before the card flow emits or when no card is active; neither binding check below then
    // matches, and picks apply at once.
    val activeCard by cardManager.activeCharacterCardFlow.collectAsState(initial = null)
    // A non-null id means a pick is waiting on the binding confirm dialog further down; on
    // confirm, that id is the one applied.
    val pendingModelId = remember { mutableStateOf<String?>(null) }
    val pendingMemoryId = remember { mutableStateOf<String?>(null) }
    val showToolPromptManager = remember { mutableStateOf(false) }
    // Only ALLOW counts as on. ASK, the value before the flow emits, and any other level all count
    // as off.
    val autoApprove = permissionSystem.masterSwitchFlow.collectAsState(initial = PermissionLevel.ASK).value == PermissionLevel.ALLOW
    // Title and description of the open info popup; null means no popup.
    val infoPopupContent = remember { mutableStateOf<Pair<String, String>?>(null) }

    Row(modifier = modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // Each indicator shows its content while its flag is true; the last four mark settings
        // that are turned off or disabled.
        Indicator(enableThinkingMode, ComposableSingletonsClassicChatSettingsBarKt12.lambda_2)
        Indicator(enableThinkingGuidance, ComposableSingletons_ClassicChatSettingsBarKt_16.lambda16)
        Indicator(enableAiPlanning, ComposableSingletons_ClassicChatSettingsBarKt_17.lambda17)
        Indicator(enableMemoryAutoUpdate, ComposableSingletonsClassicChatSettingsBarKt1.lambda_1)
        Indicator(autoApprove, ComposableSingletons_ClassicChatSettingsBarKt_18.lambda18)
        Indicator(enableAutoRead, ComposableSingletons_ClassicChatSettingsBarKt_19.lambda19)
        // Negated, so this one shows while tools are turned off.
        Indicator(!enableTools, ComposableSingletons_ClassicChatSettingsBarKt_20.lambda20)
        Indicator(disableStreamOutput, ComposableSingletons_ClassicChatSettingsBarKt_21.lambda21)
        Indicator(disableUserPreferenceDescription, ComposableSingletons_ClassicChatSettingsBarKt_22.lambda22)
        Indicator(disableLatexDescription, ComposableSingletons_ClassicChatSettingsBarKt_2.lambda2)
        // The Box anchors the DropdownMenu to the tune button, so the menu opens from it.
        Box {
            IconButton(onClick = { showMenu.value = !showMenu.value }, modifier = Modifier.size(36.dp)) {
                Icon(Icons.Default.Tune, contentDescription = stringResource(R.string.chat_input_settings), modifier = Modifier.size(20.dp))
            }
            DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                // Shows the active config's name. If no loaded config has that id, for example
                // while configs is still empty, it shows the raw id.
                val configName = configs.firstOrNull { it.id == activeConfigId }?.name ?: activeConfigId
                // Tapping the row opens or closes the config list under it; the info icon opens
                // the model config popup.
                SettingItem(stringResource(R.string.model_config), configName, ComposableSingletonsClassicChatSettingsBarKt10.lambda_18,
                    onClick = { showModelDropdown.value = !showModelDropdown.value },
                    onInfoClick = { ModelConfigInfoAction(context, infoPopupContent, showMenu)() })
                if (showModelDropdown.value) {
                    // Configs keep their list order, and a check marks the active one. Under a
                    // FIXED_CONFIG card a tap only records the id for the confirm dialog;
                    // otherwise selectModel runs at once in scope.
                    configs.forEach { config ->
                        DropdownMenuItem(
                            text = { Text(config.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                            leadingIcon = { if (config.id == activeConfigId) Icon(Icons.Default.Check, null, Modifier.size(16.dp)) },
                            onClick = {
                                // A card that binds its own model asks before the global model changes.
                                if (activeCard?.chatModelBindingMode == CharacterCardChatModelBindingMode.FIXED_CONFIG) pendingModelId.value = config.id
                                else scope.launch { selectModel(FunctionalConfigManager(context), config.id, 0, context, showModelDropdown) }
                            }
                        )
                    }
                }
                // The row, its title and its switch all call toggleThinkingMode; the info icon
                // opens the thinking mode popup.
                ToggleItem(stringResource(R.string.thinking_mode), enableThinkingMode, viewModel::toggleThinkingMode,
                    ComposableSingletonsClassicChatSettingsBarKt11.lambda_19) { ThinkingModeInfoAction(context, infoPopupContent, showMenu)() }
                // This row has no value text. A tap hands the flipped open state to the thinking
                // dropdown action.
                SettingItem(stringResource(R.string.thinking_settings), null, ComposableSingletonsClassicChatSettingsBarKt13.lambda_20,
                    onClick = { ThinkingDropdownToggleAction(showThinkingDropdown)(!showThinkingDropdown.value) },
                    onInfoClick = { ThinkingSettingsInfoAction(context, infoPopupContent, showMenu)() })
                // The guidance toggle and the quality slider show only while this sub-list is
                // open. The guidance row has no info icon.
                if (showThinkingDropdown.value) {
                    ToggleItem(stringResource(R.string.thinking_guidance_enabled), enableThinkingGuidance, viewModel::toggleThinkingGuidance, null) {}
                    // The slider reports floats, which pass through ThinkingQualityLevelSlider on
                    // their way to updateThinkingQualityLevel. Its info icon opens the same popup
                    // as the thinking settings row.
                    ThinkingQualitySlider(
                        level = thinkingQualityLevel,
                        onLevelChange = ThinkingQualityLevelSlider(viewModel::updateThinkingQualityLevel),
                        onInfoClick = { ThinkingSettingsInfoAction(context, infoPopupContent, showMenu)() },
                        modifier = Modifier.width(220.dp).padding(horizontal = 16.dp)
                    )
                }
                // The row, title and switch call toggleAiPlanning; the info icon opens the
                // planning popup.
                ToggleItem(stringResource(R.string.ai_planning_mode), enableAiPlanning, viewModel::toggleAiPlanning,
                    ComposableSingletonsClassicChatSettingsBarKt14.lambda_21) { AiPlanningInfoAction(context, infoPopupContent, showMenu)() }
                // Shows the active profile's name, or the stored id itself when no loaded space
                // has that id.
                SettingItem(stringResource(R.string.memory), profiles.firstOrNull { it.id == currentMemoryId }?.name ?: currentMemoryId,
                    ComposableSingletonsClassicChatSettingsBarKt15.lambda_22,
                    onClick = { MemoryDropdownToggleAction(showMemoryDropdown)(!showMemoryDropdown.value) },
                    onInfoClick = { MemoryInfoAction(context, infoPopupContent, showMenu)() })
                if (showMemoryDropdown.value) {
                    // Under a FIXED memory binding a tap only records the profile id in
                    // pendingMemoryId for the confirm dialog; otherwise selectMemory runs at once.
                    profiles.forEach { profile ->
                        DropdownMenuItem(
                            text = { Text(profile.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                            leadingIcon = { if (profile.id == currentMemoryId) Icon(Icons.Default.Check, null, Modifier.size(16.dp)) },
                            onClick = {
                                if (activeCard?.memoryProfileBindingMode == CharacterCardMemoryProfileBindingMode.FIXED) pendingMemoryId.value = profile.id
                                else scope.launch { selectMemory(userPreferencesManager, profile.id, context, showMemoryDropdown) }
                            }
                        )
                    }
                }
                // No info icon, so ToggleItem draws no info button and the empty lambda is never
                // called.
                ToggleItem(stringResource(R.string.memory_attachment), enableMemoryAutoUpdate, viewModel::toggleMemoryAutoUpdate, null) {}
                // This switch follows the permission master switch, not a view-model flag.
                ToggleItem(stringResource(R.string.auto_approve), autoApprove, {
                    // Flips between ASK and ALLOW: when off (any level but ALLOW) it saves ALLOW,
                    // and when on it saves ASK.
                    scope.launch { permissionSystem.saveMasterSwitch(if (autoApprove) PermissionLevel.ASK else PermissionLevel.ALLOW) }
                }, ComposableSingletonsClassicChatSettingsBarKt10.lambda_18) { AutoApproveInfoAction(context, infoPopupContent, showMenu)() }
                // The summary is inserted at the index of the newest message in the current
                // history; showMenu is passed to the action as well.
                SettingItem(stringResource(R.string.manual_conversation_summary), null, ComposableSingletonsClassicChatSettingsBarKt10.lambda_18,
                    onClick = { ManualSummarizeConversationAction({ viewModel.insertSummary(viewModel.chatHistory.value.lastIndex) }, showMenu)() },
                    onInfoClick = { ManualSummarizeConversationInfoAction(context, infoPopupContent, showMenu)() })
                // Hands manualMemoryUpdate and the menu state to ManualMemoryUpdateAction and runs
                // the returned action.
                SettingItem(stringResource(R.string.manual_memory_update), null, ComposableSingletonsClassicChatSettingsBarKt10.lambda_18,
                    onClick = { ManualMemoryUpdateAction(viewModel::manualMemoryUpdate, showMenu)() },
                    onInfoClick = { ManualMemoryUpdateInfoAction(context, infoPopupContent, showMenu)() })
                // The row, title and switch call toggleAutoRead; the info icon opens the auto-read
                // popup.
                ToggleItem(stringResource(R.string.auto_read_message), enableAutoRead, viewModel::toggleAutoRead,
                    ComposableSingletonsClassicChatSettingsBarKt10.lambda_18) { AutoReadInfoAction(context, infoPopupContent, showMenu)() }
                // This toggle and the three after it have no info popup.
                ToggleItem(stringResource(R.string.enable_tools), enableTools, viewModel::toggleTools, null) {}
                ToggleItem(stringResource(R.string.disable_stream_output), disableStreamOutput, viewModel::toggleDisableStreamOutput, null) {}
                ToggleItem(stringResource(R.string.disable_user_preference_description), disableUserPreferenceDescription,
                    viewModel::toggleDisableUserPreferenceDescription, null) {}
                ToggleItem(stringResource(R.string.disable_latex_description), disableLatexDescription,
                    viewModel::toggleDisableLatexDescription, null) {}
                // Closes the menu first, then opens the tool prompt dialog, which is drawn outside
                // the menu.
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.tool_prompt_manager_title)) },
                    onClick = { showMenu.value = false; showToolPromptManager.value = true }
                )
                // Hands the navigation callback and the menu state to
                // UserPreferencesNavigationAction.
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.user_preferences)) },
                    onClick = { UserPreferencesNavigationAction(onNavigateToUserPreferences, showMenu)() }
                )
            }
        }
    }

    // toolNames is remembered inside this branch, so it is read once each time the dialog opens
    // and read again on the next opening. registerDefaultTools runs before getAllToolNames, so the
    // default tools are in the list.
    if (showToolPromptManager.value) {
        // Order and visibility are passed as their current values, but ToolPromptManagerDialog
        // remembers them at its first composition, so later changes do not reach a dialog that is
        // already open.
        val apiConfig = viewModel.core.apiConfigDelegate
        ToolPromptManagerDialog(
            toolNames = remember { AIToolHandler.getInstance(context).apply { registerDefaultTools() }.getAllToolNames() },
            toolPromptOrder = apiConfig.toolPromptOrder.value,
            toolPromptVisibility = apiConfig.toolPromptVisibility.value,
            onSaveToolPromptOrder = { scope.launch { apiConfig.apiPreferences.saveToolPromptOrder(it) } },
            onSaveToolPromptVisibilityMap = { scope.launch { apiConfig.apiPreferences.saveToolPromptVisibilityMap(it) } },
            onDismiss = { showToolPromptManager.value = false }
        )
    }
    // On confirm the pending id is cleared first, which closes the dialog. Then, in order, the
    // card's model binding becomes FOLLOW_GLOBAL and selectModel applies the id.
    pendingModelId.value?.let { id ->
        CharacterCardModelBindingSwitchConfirmDialog(
            onConfirm = {
                pendingModelId.value = null
                scope.launch {
                    // With no active card, only the selection runs.
                    activeCard?.let { cardManager.updateCharacterCard(it.copy(chatModelBindingMode = CharacterCardChatModelBindingMode.FOLLOW_GLOBAL)) }
                    selectModel(FunctionalConfigManager(context), id, 0, context, showModelDropdown)
                }
            },
            onDismiss = { pendingModelId.value = null }
        )
    }
    // Memory follows the same order: clear the pending id, set the card's memory binding to
    // FOLLOW_GLOBAL, then call selectMemory.
    pendingMemoryId.value?.let { id ->
        CharacterCardMemoryBindingSwitchConfirmDialog(
            onConfirm = {
                pendingMemoryId.value = null
                scope.launch {
                    activeCard?.let { cardManager.updateCharacterCard(it.copy(memoryProfileBindingMode = CharacterCardMemoryProfileBindingMode.FOLLOW_GLOBAL)) }
                    selectMemory(userPreferencesManager, id, context, showMemoryDropdown)
                }
            },
            onDismiss = { pendingMemoryId.value = null }
        )
    }
    // Tapping outside and pressing OK both clear the pair, which removes the popup.
    infoPopupContent.value?.let { (title, description) ->
        AlertDialog(
            onDismissRequest = { infoPopupContent.value = null },
            title = { Text(title) },
            text = { Text(description) },
            confirmButton = { TextButton(onClick = { infoPopupContent.value = null }) { Text(stringResource(R.string.ok)) } }
        )
    }
}

/**
 * A hidden indicator leaves the Row together with its end padding, so it leaves no gap; showing
 * and hiding are animated.
 */
@Composable
private fun Indicator(visible: Boolean, content: @Composable AnimatedVisibilityScope.() -> Unit) {
    AnimatedVisibility(visible = visible, modifier = Modifier.padding(end = 4.dp), content = content)
}

/**
 * Tapping the row runs onClick; the trailing info button runs only onInfoClick.
 */
@Composable
private fun SettingItem(
    title: String,
    value: String?,
    infoIcon: @Composable () -> Unit,
    onClick: () -> Unit,
    onInfoClick: () -> Unit
) {
    DropdownMenuItem(
        text = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With fill = false the title takes only its own width, which leaves room for the
                // value.
                Text(title, modifier = Modifier.weight(1f, fill = false))
                if (value != null) {
                    // The value is capped at 96dp on one line with an ellipsis, so a long config
                    // or profile name cannot widen the menu.
                    Text(value, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary,
                        maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(start = 8.dp).width(96.dp))
                }
            }
        },
        trailingIcon = { IconButton(onClick = onInfoClick, modifier = Modifier.size(28.dp), content = infoIcon) },
        onClick = onClick
    )
}

/**
 * A tap on the row, the title or the switch calls onToggle. checked only mirrors the caller's
 * state, so the switch moves only when that state changes.
 */
@Composable
private fun ToggleItem(
    title: String,
    checked: Boolean,
    onToggle: () -> Unit,
    infoIcon: (@Composable () -> Unit)?,
    onInfoClick: () -> Unit
) {
    DropdownMenuItem(
        // The title takes taps itself: the small info icon's widened touch area would take them from the row.
        text = { Text(title, modifier = Modifier.clickable(onClick = onToggle)) },
        trailingIcon = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Without an icon there is no info button, and onInfoClick is never called.
                if (infoIcon != null) IconButton(onClick = onInfoClick, modifier = Modifier.size(28.dp), content = infoIcon)
                // The test tag contains the title, so tags are unique only while titles differ.
                Switch(checked = checked, onCheckedChange = { onToggle() }, modifier = Modifier.testTag("setting_switch_$title"))
            }
        },
        onClick = onToggle
    )
}
