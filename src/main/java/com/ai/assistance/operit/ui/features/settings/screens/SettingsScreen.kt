/*
 * Shows a fixed menu of settings screens and passes the chosen Screen to onScreenChange; the
 * composable keeps no state of its own.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R
import com.ai.assistance.operit.ui.main.screens.Screen

/** The settings screens, one row each. */
private val settingsRows: List<Pair<Int, Screen>> = listOf(
    R.string.settings_model_config to Screen.ModelConfig,
    R.string.settings_theme to Screen.ThemeSettings,
    R.string.settings_display to Screen.DisplaySettings,
    R.string.settings_user_preferences to Screen.UserPreferencesSettings,
    R.string.settings_character_cards to Screen.CharacterCards,
    R.string.settings_waifu_mode to Screen.WaifuModeSettings,
    R.string.settings_tool_permissions to Screen.ToolPermissionSettings,
    R.string.settings_chat_history to Screen.ChatHistorySettings,
    R.string.settings_speech_services to Screen.SpeechServicesSettings,
    R.string.settings_custom_emoji to Screen.CustomEmojiManagement,
    R.string.settings_token_config to Screen.TokenConfig,
    R.string.settings_data_backup to Screen.DataBackup
)

/** Lists the settings screens; a row opens its screen. */
@Composable
fun SettingsScreen(onScreenChange: (Screen) -> Unit) {
    // Rows appear in settingsRows order. Adding a screen means adding a pair there, with a string
    // resource for its title.
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Keys come from routeId, so every Screen in the list needs a distinct routeId; a repeated
        // key makes LazyColumn throw. The keys also keep each row's state tied to its screen if
        // the list is reordered.
        items(settingsRows, key = { it.second.routeId }) { (titleResId, screen) ->
            ListItem(
                headlineContent = { Text(stringResource(titleResId)) },
                trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
                modifier = Modifier.clickable { onScreenChange(screen) }
            )
            // A divider follows every row, the last one included.
            HorizontalDivider()
        }
    }
}
