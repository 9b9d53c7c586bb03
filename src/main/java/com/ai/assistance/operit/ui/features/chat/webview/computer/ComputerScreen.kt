/*
 * Fills its space with the full terminal UI. The terminal manager is looked up once from the
 * current context and kept across recompositions by remember. The terminal environment built from
 * it is passed to TerminalScreen. An outer full-size box catches tap gestures so they do not reach
 * the parent composable.
 */
package com.ai.assistance.operit.ui.features.chat.webview.computer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext

import com.ai.assistance.operit.terminal.TerminalManager
import com.ai.assistance.operit.terminal.rememberTerminalEnv
import com.ai.assistance.operit.terminal.main.TerminalScreen

/**
 * 电脑界面 - 显示完整的终端界面
 */
@Composable
fun ComputerScreen() {
    val context = LocalContext.current

    // 获取终端管理器和环境
    val terminalManager = remember { TerminalManager.getInstance(context) }
    val terminalEnv = rememberTerminalEnv(terminalManager)

    // Keying pointerInput on Unit keeps one gesture detector for the box's whole life instead of
    // restarting it.
    Box(
        modifier =
            Modifier.fillMaxSize().pointerInput(Unit) {
                // 拦截点击事件，防止穿透到父级composable
                detectTapGestures(
                    onPress = { /* 吞噬事件 */},
                    onTap = { /* 吞噬事件 */},
                    onDoubleTap = { /* 吞噬事件 */},
                    onLongPress = { /* 吞噬事件 */}
                )
            }
    ) {
        // 显示完整的终端界面
        TerminalScreen(env = terminalEnv)
    }
}
