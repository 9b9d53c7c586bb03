/*
 * Shows the assistant as a floating ball. A tap opens the window, and a result shows briefly
 * before switching back by itself.
 */
package com.ai.assistance.operit.ui.floating.ui.ball

import androidx.compose.runtime.Composable
import com.ai.assistance.operit.ui.floating.FloatContext
import com.ai.assistance.operit.ui.floating.FloatingMode
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 悬浮球模式
 */
@Composable
fun FloatingChatBallMode(floatContext: FloatContext) {
    SiriBall(
            floatContext = floatContext,
            onBallClick = { floatContext.onModeChange(FloatingMode.WINDOW) },
            showResultDisplay = {
                    floatContext.onModeChange(FloatingMode.RESULT_DISPLAY)
                    // 一段时间后若仍处于结果显示模式，返回到悬浮球模式
                    floatContext.coroutineScope.launch {
                            // 等待一段时间
                            delay(3000)
                            // This check keeps the timer from forcing ball mode if the user moved
                            // to another mode during the 3000 ms wait.
                            if (floatContext.currentMode == FloatingMode.RESULT_DISPLAY) {
                                    floatContext.onModeChange(FloatingMode.BALL)
                            }
                    }
            }
    )
}
