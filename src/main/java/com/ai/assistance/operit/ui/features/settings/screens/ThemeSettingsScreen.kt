/*
 * Builds the theme settings page as one scrolling column of cards. Each control reads its current
 * value from a preferences flow collected as Compose state and writes changes back through the
 * preferences manager. Most writes go through saveWithCard, which runs the save in a coroutine,
 * then copies the theme to the active character card if the switch at the bottom is on, and then
 * shows the saved notice. Colour rows only set colorTarget, which opens one shared picker dialog
 * whose result is routed by that key. The background controls work on a local copy of the stored
 * URI and switch, and these are resynced whenever the stored values change.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.ui.features.settings.components.ColorPickerDialog
import com.ai.assistance.operit.ui.features.settings.sections.ChatHeaderOverlayModeInputChangeHandler
import com.ai.assistance.operit.ui.features.settings.sections.ChatHeaderTransparentInputChangeHandler
import com.ai.assistance.operit.ui.features.settings.sections.ChatInputTransparentInputChangeHandler
import com.ai.assistance.operit.ui.features.settings.sections.CustomStatusBarColorChangeHandler
import com.ai.assistance.operit.ui.features.settings.sections.ForceAppBarContentColorInputChangeHandler
import com.ai.assistance.operit.ui.features.settings.sections.SetAgentInputStyle
import com.ai.assistance.operit.ui.features.settings.sections.SetBubbleChatStyle
import com.ai.assistance.operit.ui.features.settings.sections.SetBubbleShowAvatar
import com.ai.assistance.operit.ui.features.settings.sections.SetClassicInputStyle
import com.ai.assistance.operit.ui.features.settings.sections.SetCursorChatStyle
import com.ai.assistance.operit.ui.features.settings.sections.ShowAppBarColorPickerAction
import com.ai.assistance.operit.ui.features.settings.sections.StatusBarColorClickHandler
import com.ai.assistance.operit.ui.features.settings.sections.StatusBarHiddenChangeHandler
import com.ai.assistance.operit.ui.features.settings.sections.StatusBarTransparentChangeHandler
import com.ai.assistance.operit.ui.features.settings.sections.ThemeSettingsAvatarSaveFirst
import com.ai.assistance.operit.ui.features.settings.sections.ThemeSettingsAvatarSaveSecond
import com.ai.assistance.operit.ui.features.settings.sections.ThemeSettingsAvatarSaveUserName
import com.ai.assistance.operit.ui.features.settings.sections.ThemeSettingsSaveColorAction
import com.ai.assistance.operit.ui.features.settings.sections.ToolbarOptionChangeHandler
import com.ai.assistance.operit.ui.features.settings.sections.ToolbarTransparentChangeHandler
import com.ai.assistance.operit.ui.features.settings.sections.UseCustomAppBarColorChangeHandler
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Theme settings: light/dark mode, primary and secondary colours, chat and input style, bars,
 * font size, background image or video, markdown spacing and chat paddings, the global user
 * name and avatar; optionally saved to the active character card as well.
 */
@Composable
fun ThemeSettingsScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val prefs = remember { UserPreferencesManager.getInstance(context) }
    val display = remember { DisplayPreferencesManager.getInstance(context) }
    val cardManager = remember { CharacterCardManager.getInstance(context) }
    // This flag lives only in this composition and is never stored, so it starts off each time the
    // screen is shown. It is read when a save finishes, not when a control changes.
    val saveToCard = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val showMessage = remember { mutableStateOf(false) }
    // Binds the screen's message and visibility state once, so callers pass only the text.
    val notify: (String) -> Unit = { showNotification(scope, message, showMessage, it) }
    // Resolved during composition because stringResource is composable and can't be called inside
    // the coroutines that use it.
    val savedText = stringResource(R.string.theme_saved)
    // Every save follows the same order: the caller's block, then the optional card copy, then the
    // notice. If the block throws, the coroutine ends before the card copy and the notice.
    val saveWithCard: (suspend () -> Unit) -> Unit = { block ->
        scope.launch {
            block()
            if (saveToCard.value) {
                // The active card id is read once with first() at save time. The card that is
                // active when the save runs is the one updated.
                val card = cardManager.getCharacterCard(cardManager.activeCharacterCardIdFlow.first())
                saveThemeToActiveCharacterCard(prefs, card)
            }
            // The notice shows after every completed save, whether or not a card was updated.
            notify(savedText)
        }
    }

    // These initial values apply only until each flow emits. For example, chatStyle starts as "",
    // so neither chat-style chip is selected until the stored style arrives.
    val useSystemTheme by prefs.useSystemTheme.collectAsState(initial = true)
    val themeMode by prefs.themeMode.collectAsState(initial = "light")
    val useCustomColors by prefs.useCustomColors.collectAsState(initial = false)
    val primary by prefs.customPrimaryColor.collectAsState(initial = null)
    val secondary by prefs.customSecondaryColor.collectAsState(initial = null)
    val chatStyle by prefs.chatStyle.collectAsState(initial = "")
    val inputStyle by prefs.inputStyle.collectAsState(initial = "")
    val bubbleShowAvatar by prefs.bubbleShowAvatar.collectAsState(initial = true)
    val statusBarTransparent by prefs.statusBarTransparent.collectAsState(initial = false)
    val statusBarHidden by prefs.statusBarHidden.collectAsState(initial = false)
    val useCustomStatusBarColor by prefs.useCustomStatusBarColor.collectAsState(initial = false)
    val customStatusBarColor by prefs.customStatusBarColor.collectAsState(initial = null)
    val toolbarTransparent by prefs.toolbarTransparent.collectAsState(initial = false)
    val useCustomToolbarOption by prefs.useCustomToolbarOption.collectAsState(initial = false)
    val useCustomAppBarColor by prefs.useCustomAppBarColor.collectAsState(initial = false)
    val customAppBarColor by prefs.customAppBarColor.collectAsState(initial = null)
    val forceAppBarContentColor by prefs.forceAppBarContentColorEnabled.collectAsState(initial = false)
    val chatHeaderTransparent by prefs.chatHeaderTransparent.collectAsState(initial = false)
    val chatHeaderOverlay by prefs.chatHeaderOverlayMode.collectAsState(initial = false)
    val chatInputTransparent by prefs.chatInputTransparent.collectAsState(initial = false)
    val fontScale by prefs.fontScale.collectAsState(initial = 1f)
    val useBackground by prefs.useBackgroundImage.collectAsState(initial = false)
    val backgroundUri by prefs.backgroundImageUri.collectAsState(initial = null)
    val backgroundType by prefs.backgroundMediaType.collectAsState(initial = "image")
    val backgroundOpacity by prefs.backgroundImageOpacity.collectAsState(initial = 1f)
    val letterSpacing by prefs.aiMarkdownLetterSpacing.collectAsState(initial = 0f)
    val lineHeight by prefs.aiMarkdownLineHeightMultiplier.collectAsState(initial = 1f)
    val paragraphSpacing by prefs.aiMarkdownParagraphSpacing.collectAsState(initial = 0f)
    val chatPadding by prefs.chatAreaHorizontalPadding.collectAsState(initial = 16f)
    val buttonPadding by prefs.chatSettingsButtonEndPadding.collectAsState(initial = 0f)
    val globalUserName by display.globalUserName.collectAsState(initial = null)
    // The dialog below recognises "primary", "secondary", "statusBar" and "appBar"; any other
    // non-null value opens it with the primary colour. Null means the dialog is closed.
    val colorTarget = remember { mutableStateOf<String?>(null) }
    // This is a local copy of the stored URI, so the picker path can fill it and the UI can show
    // it before preferences emit again.
    val backgroundUriInput = remember { mutableStateOf("") }
    val useBackgroundState = remember { mutableStateOf(false) }
    // Keyed on both stored values, so a change to either one overwrites both local copies with
    // what is stored.
    LaunchedEffect(backgroundUri, useBackground) {
        backgroundUriInput.value = backgroundUri.orEmpty()
        useBackgroundState.value = useBackground
    }

    // GetContent gives null when the user backs out; in that case nothing is saved.
    val backgroundPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) scope.launch {
            // The type comes from the content resolver's MIME type. "video/mp4" becomes "video",
            // while "image/png" or an unknown (null) type becomes "image".
            val type = if (context.contentResolver.getType(uri)?.startsWith("video") == true) "video" else "image"
            // The switch and media type are saved before the URI is handled, so they are already
            // stored when migration runs.
            prefs.saveThemeSettings(useBackgroundImage = true, backgroundMediaType = type)
            // The code treats backgroundUriInput as the result of migration. If it is still empty
            // afterwards, that counts as failed access, and the failure handler gets the local
            // switch state.
            migrateBackgroundImage(context, uri, prefs, backgroundUriInput)
            if (backgroundUriInput.value.isEmpty()) handleBackgroundImageAccessFailure(prefs, context, useBackgroundState)
        }
    }

    // A single vertically scrolling column. The saved notice, when shown, sits at the top above
    // the cards.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (showMessage.value) Text(message.value, color = MaterialTheme.colorScheme.primary)
        SettingsCard(stringResource(R.string.theme_mode_title)) {
            // While following the system, the light and dark chips below are not shown at all.
            SettingSwitch(stringResource(R.string.theme_follow_system), useSystemTheme) { v -> saveWithCard { prefs.saveThemeSettings(useSystemTheme = v) } }
            if (!useSystemTheme) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("light" to R.string.theme_light, "dark" to R.string.theme_dark).forEach { (mode, label) ->
                    FilterChip(themeMode == mode, { saveWithCard { prefs.saveThemeSettings(themeMode = mode) } }, label = { Text(stringResource(label)) })
                }
            }
        }
        SettingsCard(stringResource(R.string.theme_colors_title)) {
            SettingSwitch(stringResource(R.string.theme_use_custom_colors), useCustomColors) { v -> saveWithCard { prefs.saveThemeSettings(useCustomColors = v) } }
            // When no colour is stored, the swatch shows this fallback value. The dialog opens
            // with the same fallback, so the picker starts on the colour the row displays.
            ColorRow(stringResource(R.string.theme_primary_color), primary ?: 0xFF3D5AFE.toInt()) { colorTarget.value = "primary" }
            ColorRow(stringResource(R.string.theme_secondary_color), secondary ?: 0xFF00897B.toInt()) { colorTarget.value = "secondary" }
        }
        SettingsCard(stringResource(R.string.theme_chat_style_title)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chip is selected only when the stored style equals "bubble" exactly. Its
                // onClick is a handler built from saveWithCard and prefs.
                FilterChip(chatStyle == "bubble", SetBubbleChatStyle({}, saveWithCard, prefs), label = { Text(stringResource(R.string.chat_style_bubble)) })
                FilterChip(chatStyle == "cursor", SetCursorChatStyle({}, saveWithCard, prefs), label = { Text(stringResource(R.string.chat_style_cursor)) })
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Input style chips compare against "classic" and "agent" exactly; any other
                // stored value leaves both chips unselected.
                FilterChip(inputStyle == "classic", SetClassicInputStyle({}, saveWithCard, prefs), label = { Text(stringResource(R.string.input_style_classic)) })
                FilterChip(inputStyle == "agent", SetAgentInputStyle({}, saveWithCard, prefs), label = { Text(stringResource(R.string.input_style_agent)) })
            }
            SettingSwitch(stringResource(R.string.bubble_show_avatar), bubbleShowAvatar, SetBubbleShowAvatar({}, saveWithCard, prefs))
        }
        SettingsCard(stringResource(R.string.theme_bars_title)) {
            SettingSwitch(stringResource(R.string.status_bar_transparent), statusBarTransparent, StatusBarTransparentChangeHandler({}, saveWithCard, prefs))
            SettingSwitch(stringResource(R.string.status_bar_hidden), statusBarHidden, StatusBarHiddenChangeHandler({}, saveWithCard, prefs))
            SettingSwitch(stringResource(R.string.use_custom_status_bar_color), useCustomStatusBarColor, CustomStatusBarColorChangeHandler({}, saveWithCard, prefs))
            // The status bar colour row exists only while a custom status bar colour is on. Its
            // click handler receives the current transparent and hidden flags and sets colorTarget
            // through the lambda.
            if (useCustomStatusBarColor) ColorRow(stringResource(R.string.status_bar_color), customStatusBarColor ?: 0xFF3D5AFE.toInt(),
                StatusBarColorClickHandler(statusBarTransparent, statusBarHidden) { colorTarget.value = it })
            SettingSwitch(stringResource(R.string.toolbar_transparent), toolbarTransparent, ToolbarTransparentChangeHandler({}, saveWithCard, prefs))
            SettingSwitch(stringResource(R.string.use_custom_app_bar_color), useCustomAppBarColor, UseCustomAppBarColorChangeHandler({}, saveWithCard, prefs))
            // The app bar colour row is shown only while the custom app bar colour is on. Its
            // action sets colorTarget to the key it is given.
            if (useCustomAppBarColor) ColorRow(stringResource(R.string.app_bar_color), customAppBarColor ?: 0xFF3D5AFE.toInt(),
                ShowAppBarColorPickerAction { colorTarget.value = it })
            SettingSwitch(stringResource(R.string.force_app_bar_content_color), forceAppBarContentColor, ForceAppBarContentColorInputChangeHandler({}, saveWithCard, prefs))
            SettingSwitch(stringResource(R.string.chat_header_transparent), chatHeaderTransparent, ChatHeaderTransparentInputChangeHandler({}, saveWithCard, prefs))
            SettingSwitch(stringResource(R.string.chat_header_overlay_mode), chatHeaderOverlay, ChatHeaderOverlayModeInputChangeHandler({}, saveWithCard, prefs))
            SettingSwitch(stringResource(R.string.chat_input_transparent), chatInputTransparent, ChatInputTransparentInputChangeHandler({}, saveWithCard, prefs))
            SettingSwitch(stringResource(R.string.use_custom_toolbar_option), useCustomToolbarOption, ToolbarOptionChangeHandler({}, saveWithCard, prefs))
        }
        SettingsCard(stringResource(R.string.theme_font_title)) {
            // Font scale ranges from 0.8 to 1.5. It is saved only when the drag ends, because
            // LabeledSlider calls back only then.
            LabeledSlider(stringResource(R.string.font_scale), fontScale, 0.8f..1.5f) { v -> saveWithCard { prefs.saveThemeSettings(fontScale = v) } }
        }
        SettingsCard(stringResource(R.string.theme_background_title)) {
            // The local switch state is set before the save is launched, so the switch flips at
            // once instead of waiting for the preference flow.
            SettingSwitch(stringResource(R.string.use_background_image), useBackgroundState.value) { v ->
                useBackgroundState.value = v
                saveWithCard { prefs.saveThemeSettings(useBackgroundImage = v) }
            }
            OutlinedButton(onClick = { backgroundPicker.launch("*/*") }) { Text(stringResource(R.string.choose_background_media)) }
            if (backgroundUriInput.value.isNotEmpty()) Text(backgroundUriInput.value, style = MaterialTheme.typography.bodySmall)
            // The preview needs three things: the local switch on, a stored type of "video", and a
            // non-empty local URI. The type is the stored value, but the switch and URI are local
            // copies.
            if (useBackgroundState.value && backgroundType == "video" && backgroundUriInput.value.isNotEmpty()) {
                BackgroundVideoPreview(backgroundUriInput.value)
            }
            // Opacity ranges from 0.1 to 1.0 and is saved only when the drag ends.
            LabeledSlider(stringResource(R.string.background_opacity), backgroundOpacity, 0.1f..1f) { v ->
                saveWithCard { prefs.saveThemeSettings(backgroundImageOpacity = v) }
            }
        }
        SettingsCard(stringResource(R.string.theme_layout_title)) {
            // These five layout sliders launch their save directly rather than through
            // saveWithCard. From this screen, they neither copy to the card nor show the saved
            // notice.
            LabeledSlider(stringResource(R.string.ai_markdown_letter_spacing), letterSpacing, 0f..2f) { v -> scope.launch { saveAiMarkdownLetterSpacing(prefs, v) } }
            LabeledSlider(stringResource(R.string.ai_markdown_line_height), lineHeight, 1f..2f) { v -> scope.launch { saveAiMarkdownLineHeightMultiplier(prefs, v) } }
            LabeledSlider(stringResource(R.string.ai_markdown_paragraph_spacing), paragraphSpacing, 0f..24f) { v -> scope.launch { saveAiMarkdownParagraphSpacing(prefs, v) } }
            // Both padding sliders share a range of 0 to 48.
            LabeledSlider(stringResource(R.string.chat_area_horizontal_padding), chatPadding, 0f..48f) { v -> scope.launch { saveChatAreaHorizontalPadding(prefs, v) } }
            LabeledSlider(stringResource(R.string.chat_settings_button_end_padding), buttonPadding, 0f..48f) { v -> scope.launch { saveChatSettingsButtonEndPadding(prefs, v) } }
        }
        SettingsCard(stringResource(R.string.global_user_title)) {
            // Keyed on the stored name, so typed text is replaced whenever the stored name
            // changes, for example after Save or after clearing it.
            val nameInput = remember(globalUserName) { mutableStateOf(globalUserName.orEmpty()) }
            OutlinedTextField(nameInput.value, { nameInput.value = it }, label = { Text(stringResource(R.string.global_user_name_label)) }, singleLine = true)
            Row {
                // Each action object is built and then invoked inside the coroutine. The notice
                // follows only after the invocation returns.
                TextButton(onClick = { scope.launch { ThemeSettingsAvatarSaveUserName(display, nameInput.value)(); notify(savedText) } }) { Text(stringResource(R.string.save)) }
                TextButton(onClick = { scope.launch { ThemeSettingsAvatarSaveSecond(display)(); notify(savedText) } }) { Text(stringResource(R.string.clear_user_name)) }
                TextButton(onClick = { scope.launch { ThemeSettingsAvatarSaveFirst(display)(); notify(savedText) } }) { Text(stringResource(R.string.clear_user_avatar)) }
            }
        }
        SettingsCard(stringResource(R.string.theme_character_card_title)) {
            // Changing this only flips the local flag; it affects saves made after it, not earlier
            // ones.
            SettingSwitch(stringResource(R.string.save_theme_to_active_card), saveToCard.value) { saveToCard.value = it }
        }
    }

    // The dialog is composed outside the scrolling column and exists only while colorTarget is
    // non-null.
    colorTarget.value?.let { target ->
        val initial = when (target) {
            "secondary" -> secondary ?: 0xFF00897B.toInt()
            "statusBar" -> customStatusBarColor ?: 0xFF3D5AFE.toInt()
            "appBar" -> customAppBarColor ?: 0xFF3D5AFE.toInt()
            else -> primary ?: 0xFF3D5AFE.toInt()
        }
        // Both dismiss and confirm clear colorTarget first, so the dialog closes before any save
        // coroutine runs.
        ColorPickerDialog(initial, onDismiss = { colorTarget.value = null }) { color ->
            colorTarget.value = null
            // For "primary" and "secondary", both colours are passed together, and the one not
            // being edited keeps its stored value or its fallback. For example, picking a primary
            // with no stored secondary passes the secondary fallback. Custom colours are then
            // switched on through saveWithCard.
            when (target) {
                "primary" -> ThemeSettingsSaveColorAction(scope, prefs, color, secondary ?: 0xFF00897B.toInt()) {
                    saveWithCard { prefs.saveThemeSettings(useCustomColors = true) }
                }()
                "secondary" -> ThemeSettingsSaveColorAction(scope, prefs, primary ?: 0xFF3D5AFE.toInt(), color) {
                    saveWithCard { prefs.saveThemeSettings(useCustomColors = true) }
                }()
                "statusBar" -> saveWithCard { prefs.saveThemeSettings(customStatusBarColor = color) }
                "appBar" -> saveWithCard { prefs.saveThemeSettings(customAppBarColor = color) }
            }
        }
    }
}

@Composable
private fun ColorRow(label: String, color: Int, onClick: () -> Unit) {
    // The whole row, including the label, is the click target.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        // The colour Int is drawn as a 28 dp circle with an outline border.
        Box(Modifier.size(28.dp).background(Color(color), CircleShape).border(1.dp, MaterialTheme.colorScheme.outline, CircleShape))
    }
}

@Composable
private fun LabeledSlider(label: String, value: Float, range: ClosedFloatingPointRange<Float>, onDone: (Float) -> Unit) {
    // The drag value is kept locally and keyed on the stored value. Dragging moves only this copy,
    // and the copy resets whenever the stored value changes.
    val current = remember(value) { mutableStateOf(value) }
    // Shows two decimals: a value of 1.234 is printed as 1.23.
    Text("$label: ${"%.2f".format(current.value)}", style = MaterialTheme.typography.bodySmall)
    // onDone fires only from onValueChangeFinished, with the last local value. One drag therefore
    // gives one save.
    Slider(current.value, { current.value = it }, valueRange = range, onValueChangeFinished = { onDone(current.value) })
}

@Composable
private fun BackgroundVideoPreview(uri: String) {
    val context = LocalContext.current
    // A new player is built, prepared, set to loop and muted each time the URI changes. Within one
    // URI it stays the same across recompositions.
    val player = remember(uri) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(uri))
            repeatMode = Player.REPEAT_MODE_ALL
            volume = 0f
            prepare()
        }
    }
    // Keyed on the player, so the cleanup from ExoPlayerDisposable runs when the preview leaves
    // composition or a new player replaces the old one.
    DisposableEffect(player) { ExoPlayerDisposable(player) }
    // The factory runs once per view and binds its TextureView to the player that exists at that
    // moment. The preview is 160 dp tall.
    AndroidView(factory = { android.view.TextureView(it).also { view -> player.setVideoTextureView(view) } }, modifier = Modifier.fillMaxWidth().height(160.dp))
}
