/*
 * Builds the fullscreen voice screen on FloatingFullscreenModeViewModel, which keeps the user
 * text, the reply and the voice state across recompositions. Recognition results from its speech
 * manager are collected while the screen is composed and are handled only while the view model is
 * waiting for recognition. The middle area switches between the message view and the edit panel.
 * The bottom bar, hidden while editing, sends voice, attachment and send actions back into the
 * view model. Mode buttons go through floatContext.onModeChange, and FloatingModeContent then
 * recomposes to show another screen.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.screen

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ai.assistance.operit.ui.floating.FloatContext
import com.ai.assistance.operit.ui.floating.FloatingMode
import com.ai.assistance.operit.ui.floating.ui.fullscreen.components.BottomControlBar
import com.ai.assistance.operit.ui.floating.ui.fullscreen.components.EditPanel
import com.ai.assistance.operit.ui.floating.ui.fullscreen.components.MessageDisplay
import com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel.FloatingFullscreenModeViewModel
import kotlinx.coroutines.launch

/**
 * The fullscreen voice assistant (the screen of [FloatingMode.FULLSCREEN]): top buttons (new chat,
 * back to the window, shrink to the voice ball, close), the user's text and the streamed reply
 * (or the edit panel), and the bottom control bar with input pill and attachment chips.
 */
@Composable
fun FloatingFullscreenMode(floatContext: FloatContext) {
    val context = LocalContext.current
    // The factory runs only when no view model exists yet for the current owner. A later
    // floatContext is therefore never passed in; the view model keeps the first one.
    val viewModel: FloatingFullscreenModeViewModel = viewModel { FloatingFullscreenModeViewModel(context, floatContext) }
    DisposableEffect(viewModel) { FloatingFullscreenModeDisposable(viewModel) }
    // The collection restarts only when a different view model is created. Results that arrive
    // while isAwaitingRecognition is false, for example after a hold-to-speak cancel, are dropped.
    LaunchedEffect(viewModel) {
        viewModel.speechManager.recognitionResults.collect { result ->
            if (viewModel.isAwaitingRecognition) handleFloatingFullscreenRecognition(viewModel, result)
        }
    }
    val icons = ComposableSingletonsFloatingFullscreenScreen

    Box(
        modifier = Modifier.fillMaxSize().testTag("floating_fullscreen")
            .background(Brush.verticalGradient(listOf(Color(0xCC101828), Color(0xEE1E2A44))))
    ) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // New chat does nothing when there is no chatCore. Otherwise the chat is created
                // in the core's own scope, so that work is not tied to this composition, and the
                // reply text shown here is cleared at once.
                IconButton(onClick = {
                    val core = floatContext.chatCore ?: return@IconButton
                    core.coroutineScope.launch { core.createNewChat() }
                    viewModel.aiMessage = ""
                }, content = icons.lambda_1)
                Spacer(Modifier.weight(1f))
                IconButton(onClick = { floatContext.onModeChange(FloatingMode.WINDOW) }, content = icons.lambda_2)
                IconButton(onClick = { floatContext.onModeChange(FloatingMode.VOICE_BALL) }, content = icons.lambda_3)
                IconButton(onClick = floatContext.onClose, content = icons.lambda_4)
            }
            // The transition is keyed on isEditMode, so the fade runs only on entering or leaving
            // edit mode, not on every text change.
            AnimatedContent(
                targetState = viewModel.isEditMode,
                transitionSpec = FloatingFullscreenModeFadeTransition,
                modifier = Modifier.weight(1f).fillMaxWidth(),
                label = "fullscreenContent"
            ) { editing ->
                if (editing) {
                    // Cancel only leaves edit mode: the edited text stays in userMessage and then
                    // shows as the user's line. Send goes through sendTypedMessage, which clears
                    // the text and leaves edit mode.
                    EditPanel(
                        text = viewModel.userMessage,
                        onTextChange = { viewModel.userMessage = it },
                        onCancel = { viewModel.isEditMode = false },
                        onSend = { viewModel.sendTypedMessage() }
                    )
                } else {
                    MessageDisplay(viewModel.userMessage, viewModel.aiMessage, viewModel.isThinking, Modifier.fillMaxSize())
                }
            }
            // The bar and the edit panel share userMessage, so the pill and edit mode write the
            // same value. The attachment flags are read by sendWithAttachments and reset after
            // each send. Drag hints are off and the volume level is fixed at zero here.
            BottomControlBar(
                visible = !viewModel.isEditMode,
                isRecording = viewModel.isRecording,
                isProcessingSpeech = viewModel.isThinking,
                showDragHints = false,
                floatContext = floatContext,
                onStartVoiceCapture = viewModel::startVoiceCapture,
                onStopVoiceCapture = viewModel::stopVoiceCapture,
                isWaveActive = viewModel.isWaveActive,
                onToggleWaveMode = viewModel::toggleWaveMode,
                onEnterEditMode = { initial -> viewModel.userMessage = initial; viewModel.isEditMode = true },
                onShowDragHintsChange = {},
                userMessage = viewModel.userMessage,
                onUserMessageChange = { viewModel.userMessage = it },
                attachScreenContent = viewModel.attachScreenContent,
                onAttachScreenContentChange = { viewModel.attachScreenContent = it },
                attachNotifications = viewModel.attachNotifications,
                onAttachNotificationsChange = { viewModel.attachNotifications = it },
                attachLocation = viewModel.attachLocation,
                onAttachLocationChange = { viewModel.attachLocation = it },
                hasOcrSelection = viewModel.hasOcrSelection,
                onHasOcrSelectionChange = { viewModel.hasOcrSelection = it },
                onSendClick = viewModel::sendTypedMessage,
                volumeLevel = 0f
            )
        }
    }
}
