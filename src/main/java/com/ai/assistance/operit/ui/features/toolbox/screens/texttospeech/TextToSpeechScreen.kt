package com.ai.assistance.operit.ui.features.toolbox.screens.texttospeech

import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import java.util.Locale

/**
 * Text-to-speech test tool on the system speech engine: text input, language (or the system's),
 * voice, play and stop, and the engine's errors.
 */
@Composable
fun TextToSpeechScreen(@Suppress("UNUSED_PARAMETER") navController: NavController) {
    val context = LocalContext.current
    val s = ComposableSingletonsTextToSpeechScreenKt
    var text by remember { mutableStateOf("") }
    var locale by remember { mutableStateOf<Locale?>(null) }
    var voice by remember { mutableStateOf<Voice?>(null) }
    var localeMenuOpen by remember { mutableStateOf(false) }
    var voiceDialogOpen by remember { mutableStateOf(false) }
    var speaking by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var engineReady by remember { mutableStateOf(false) }
    val tts = remember {
        TextToSpeech(context) { status ->
            engineReady = status == TextToSpeech.SUCCESS
            if (!engineReady) error = "Speech engine failed to start ($status)"
        }
    }
    DisposableEffect(tts) {
        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) { speaking = true }
            override fun onDone(utteranceId: String?) { speaking = false }
            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) { speaking = false; error = "Speech failed" }
        })
        onDispose { tts.stop(); tts.shutdown() }
    }
    val locales = remember(engineReady) {
        runCatching { tts.availableLanguages?.sortedBy { it.displayName } }.getOrNull().orEmpty()
    }
    val voices = remember(engineReady, locale) {
        runCatching { tts.voices?.filter { locale == null || it.locale.language == locale?.language }?.sortedBy { it.name } }
            .getOrNull().orEmpty()
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
            label = s.getLambda1885941515()
        )
        Box {
            OutlinedTextField(
                value = locale?.displayName ?: "",
                onValueChange = {},
                readOnly = true,
                modifier = Modifier.fillMaxWidth(),
                label = s.getLambda1289994398(),
                placeholder = s.getLambda773081490(),
                trailingIcon = { IconButton(onClick = { localeMenuOpen = true }, content = s.getLambda1061528347()) }
            )
            DropdownMenu(expanded = localeMenuOpen, onDismissRequest = { localeMenuOpen = false }) {
                DropdownMenuItem(text = s.getLambda773081490(), onClick = { locale = null; voice = null; localeMenuOpen = false })
                locales.forEach { option ->
                    DropdownMenuItem(text = { Text(option.displayName) }, onClick = { locale = option; voice = null; localeMenuOpen = false })
                }
            }
        }
        OutlinedTextField(
            value = voice?.name ?: "",
            onValueChange = {},
            readOnly = true,
            modifier = Modifier.fillMaxWidth(),
            label = s.getLambda1607525832(),
            trailingIcon = {
                Row {
                    if (voice != null) IconButton(onClick = { voice = null }, content = s.getLambda1020218088())
                    IconButton(onClick = { voiceDialogOpen = true }, content = s.getLambda1870149443())
                }
            }
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(
                onClick = {
                    error = null
                    tts.language = locale ?: Locale.getDefault()
                    voice?.let { tts.voice = it }
                    val result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts_tool")
                    if (result == TextToSpeech.ERROR) error = "Speech failed" else speaking = true
                },
                enabled = text.isNotBlank(),
                modifier = Modifier.weight(1f),
                content = s.getLambda735724122()
            )
            OutlinedButton(
                onClick = { tts.stop(); speaking = false },
                enabled = speaking,
                modifier = Modifier.weight(1f),
                content = s.getLambda1814611151()
            )
        }
        error?.let { message ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(message, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                TextButton(onClick = { error = null }, content = s.getLambda64756868())
            }
        }
        Card(modifier = Modifier.fillMaxWidth(), content = s.getLambda606575359())
    }

    if (voiceDialogOpen) {
        AlertDialog(
            onDismissRequest = { voiceDialogOpen = false },
            title = s.getLambda1908022852(),
            text = {
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                    item {
                        TextButton(onClick = { voice = null; voiceDialogOpen = false }, content = s.getLambda1942236785())
                    }
                    items(voices, key = { it.name }) { option ->
                        Text(
                            option.name,
                            modifier = Modifier.fillMaxWidth().clickable { voice = option; voiceDialogOpen = false }.padding(vertical = 8.dp)
                        )
                    }
                }
            },
            confirmButton = { TextButton(onClick = { voiceDialogOpen = false }, content = s.getLambda365742027()) }
        )
    }
}
