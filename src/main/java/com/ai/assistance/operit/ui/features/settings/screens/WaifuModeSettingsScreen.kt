package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.WaifuPreferences
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Waifu mode options; each change is stored and also saved into the active character card. */
@Composable
fun WaifuModeSettingsScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val preferences = remember { WaifuPreferences.getInstance(context) }
    val characterCardManager = remember { CharacterCardManager.getInstance(context) }
    val settings by preferences.snapshotFlow.collectAsState(initial = WaifuPreferences.Snapshot())
    val showSaveSuccess = remember { mutableStateOf(false) }
    val customPrompt = remember { mutableStateOf("") }

    LaunchedEffect(settings.customPrompt) { syncCustomPromptText(settings.customPrompt, customPrompt) }
    LaunchedEffect(showSaveSuccess.value) {
        if (showSaveSuccess.value) { delay(1500); showSaveSuccess.value = false }
    }
    fun save(action: suspend () -> Unit) {
        scope.launch { saveSettingsAndShowSuccess(action, characterCardManager, showSaveSuccess) }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        WaifuSwitchRow(stringResource(R.string.waifu_mode_enable), settings.enableWaifuMode) { v -> save { saveWaifuEnableMode(preferences, v) } }
        Text(stringResource(R.string.waifu_char_delay_value, settings.charDelay))
        Slider(
            value = settings.charDelay.toFloat(),
            onValueChange = { v -> save { saveWaifuCharDelay(preferences, v) } },
            valueRange = 0f..2000f
        )
        WaifuSwitchRow(stringResource(R.string.waifu_enable_merge_send), settings.enableMergeSend) { v -> save { saveWaifuEnableMergeSend(preferences, v) } }
        if (settings.enableMergeSend) {
            Text(stringResource(R.string.waifu_merge_send_delay_value, settings.mergeSendDelayMs))
            Slider(
                value = settings.mergeSendDelayMs.toFloat(),
                onValueChange = { v -> save { saveWaifuMergeSendDelay(preferences, v) } },
                valueRange = 500f..10000f
            )
        }
        WaifuSwitchRow(stringResource(R.string.waifu_enable_emoticons), settings.enableEmoticons) { v -> save { saveWaifuEnableEmoticons(preferences, v) } }
        WaifuSwitchRow(stringResource(R.string.waifu_enable_selfie), settings.enableSelfie) { v -> save { saveWaifuEnableSelfie(preferences, v) } }
        WaifuSwitchRow(stringResource(R.string.waifu_remove_punctuation), settings.removePunctuation) { v -> save { saveWaifuRemovePunctuation(preferences, v) } }
        OutlinedTextField(
            value = customPrompt.value,
            onValueChange = { customPrompt.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.waifu_custom_prompt)) }
        )
        Button(onClick = { val text = customPrompt.value; save { saveWaifuCustomPrompt(preferences, text) } }) {
            Text(stringResource(R.string.save))
        }
        if (showSaveSuccess.value) Text(stringResource(R.string.settings_saved), color = MaterialTheme.colorScheme.primary)
    }
}

@Composable
private fun WaifuSwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
