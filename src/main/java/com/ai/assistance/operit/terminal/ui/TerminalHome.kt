/*
 * Draws the terminal home screen on top of a TerminalEnv: a tab row of sessions with new, setup
 * and settings buttons, the current session's output, and a prompt line with input, run and
 * interrupt. All actions go back through env callbacks. The output text is reread from the
 * session's ANSI parser only when the session or its outputVersion changes, and the view then
 * scrolls to the end. Closing a tab goes through a confirmation dialog that holds the pending
 * session id in local state until it is confirmed or dismissed. SessionTab draws one tab with an
 * optional close box.
 */
package com.ai.assistance.operit.terminal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.terminal.TerminalEnv
import com.ai.assistance.operit.terminal.data.TerminalSessionData

/** 终端主页：会话标签、输出区、命令输入与中断按钮，关闭会话前确认 */
@Composable
fun TerminalHome(
    env: TerminalEnv,
    useLocalImeHandling: Boolean = true,
    onSetupClick: () -> Unit,
    onSettingsClick: () -> Unit
) {
    val context = LocalContext.current
    // Dialog visibility and the target id are kept apart; a close request from the tab bar sets
    // the id first and then opens the dialog.
    val showDeleteConfirmDialog = remember { mutableStateOf(false) }
    val sessionToDelete = remember { mutableStateOf<String?>(null) }
    val input = remember { mutableStateOf("") }
    // Shared by the input field and the focus requests below. requestFocus is wrapped in
    // runCatching because it can throw while the requester is not attached to a field.
    val focusRequester = remember { FocusRequester() }
    // A null session draws empty output and the directory prompt.
    val session = env.currentSession

    // A terminal home without sessions opens one.
    LaunchedEffect(env.sessions.isEmpty()) {
        // Keyed on emptiness rather than on the list, so it fires again when the last session is
        // closed and the list becomes empty.
        if (env.sessions.isEmpty()) env.onNewSession()
    }
    // Re-runs when the current session or the IME mode changes, and moves focus to the input only
    // with local IME handling and a current session.
    DisposableEffect(env.currentSessionId, useLocalImeHandling) {
        if (useLocalImeHandling && env.currentSessionId != null) runCatching { focusRequester.requestFocus() }
        TerminalHomeOnDispose()
    }

    Column(Modifier.fillMaxSize().background(SettingsTheme.backgroundColor)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The tab bar takes the remaining width, which keeps the three buttons fixed on the
            // right. A close request only records the id and opens the dialog; the session stays
            // until confirmed.
            LazyRow(
                modifier = Modifier.weight(1f),
                content = SessionTabBarContent(
                    env.sessions,
                    env.currentSessionId,
                    onSessionClick = { env.onSwitchSession(it) },
                    onCloseSession = {
                        sessionToDelete.value = it
                        showDeleteConfirmDialog.value = true
                    }
                )
            )
            IconButton(onClick = { env.onNewSession() }) {
                Icon(Icons.Default.Add, contentDescription = "New session", tint = SettingsTheme.onSurfaceColor)
            }
            IconButton(onClick = onSetupClick) {
                Icon(Icons.Default.Build, contentDescription = "Setup", tint = SettingsTheme.onSurfaceColor)
            }
            IconButton(onClick = onSettingsClick) {
                Icon(Icons.Default.Settings, contentDescription = "Settings", tint = SettingsTheme.onSurfaceColor)
            }
        }

        // getFullContent joins the whole buffer, so the result is cached by session id and
        // outputVersion. Output that changes without outputVersion moving stays stale until one of
        // the two keys changes.
        val output = remember(session?.id, session?.outputVersion) { session?.ansiParser?.getFullContent().orEmpty() }
        val scroll = rememberScrollState()
        // Runs after each new output text and scrolls to the current maximum, so after a long
        // listing the last line is in view.
        LaunchedEffect(output) { scroll.scrollTo(scroll.maxValue) }
        // Tapping anywhere in the output area focuses the input line.
        Box(
            Modifier.weight(1f).fillMaxWidth().padding(8.dp).verticalScroll(scroll)
                .clickable { runCatching { focusRequester.requestFocus() } }
        ) {
            Text(
                text = output,
                modifier = Modifier.testTag("terminal_output"),
                color = SettingsTheme.onSurfaceColor,
                fontFamily = FontFamily.Monospace,
                fontSize = 13.sp
            )
        }

        Row(
            Modifier.fillMaxWidth().background(SettingsTheme.surfaceColor).padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // In interactive mode the session's own prompt is shown; otherwise the current
            // directory followed by $, for example /home $.
            Text(
                text = if (session?.isInteractiveMode == true) session.interactivePrompt else "${env.currentDirectory} $",
                color = SettingsTheme.primaryColor,
                fontFamily = FontFamily.Monospace,
                fontSize = 13.sp
            )
            Spacer(Modifier.width(6.dp))
            // Shared by the send key and the run button; the text is submitted exactly as typed,
            // empty input included, and the field is cleared afterwards.
            val submit = {
                env.onCommandSubmit(input.value)
                input.value = ""
            }
            // With ImeAction.Send and singleLine, the keyboard's action key runs the command
            // instead of adding a line.
            BasicTextField(
                value = input.value,
                onValueChange = { input.value = it },
                modifier = Modifier.weight(1f).focusRequester(focusRequester).testTag("terminal_input"),
                singleLine = true,
                textStyle = TextStyle(color = SettingsTheme.onSurfaceColor, fontFamily = FontFamily.Monospace, fontSize = 13.sp),
                cursorBrush = SolidColor(SettingsTheme.primaryColor),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                keyboardActions = KeyboardActions(onSend = { submit() })
            )
            IconButton(onClick = submit) {
                Icon(Icons.Default.Send, contentDescription = "Run", tint = SettingsTheme.primaryColor)
            }
            // The interrupt reaches env.onInterrupt through the InterruptAction wrapper.
            IconButton(onClick = InterruptAction { env.onInterrupt() }) {
                Icon(Icons.Default.Stop, contentDescription = "Interrupt", tint = SettingsTheme.errorColor)
            }
        }
    }

    // Shown over the screen while the flag is set; the same cancel action serves both outside taps
    // and the Cancel button.
    if (showDeleteConfirmDialog.value) {
        val cancel = CancelDeleteAction(showDeleteConfirmDialog, sessionToDelete)
        AlertDialog(
            onDismissRequest = cancel,
            title = { Text("Close session?") },
            text = { Text("The session's shell and everything it runs will be ended.") },
            confirmButton = {
                TextButton(onClick = DeleteSessionAction(sessionToDelete, env, showDeleteConfirmDialog)) {
                    DeleteButtonLabel(context)(this)
                }
            },
            dismissButton = {
                TextButton(onClick = cancel) { CancelButtonLabel(context)(this) }
            }
        )
    }
}

/** 单个会话标签；onClose 为 null 时不显示关闭按钮 */
@Composable
fun SessionTab(
    session: TerminalSessionData,
    isSelected: Boolean,
    onClick: () -> Unit,
    onClose: (() -> Unit)?
) {
    // Used only to build the close icon.
    val context = LocalContext.current
    // Modifier order matters: the background is drawn in the rounded shape, clickable covers the
    // tab including the inner padding, and that padding is applied last.
    Row(
        modifier = Modifier.padding(4.dp)
            .background(
                if (isSelected) SettingsTheme.primaryColor.copy(alpha = 0.3f) else SettingsTheme.surfaceColor,
                RoundedCornerShape(6.dp)
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title is a touch target of its own: a tap on it switches even where the small
        // close box's widened touch area reaches over it.
        Text(session.title, Modifier.clickable(onClick = onClick), color = if (isSelected) Color.White else SettingsTheme.onSurfaceVariant, fontSize = 13.sp)
        // A null onClose draws no close box, so such a tab cannot be closed from here.
        if (onClose != null) {
            Spacer(Modifier.width(6.dp))
            Box(Modifier.clickable(onClick = onClose)) { SessionTabCloseIcon(context)() }
        }
    }
}
