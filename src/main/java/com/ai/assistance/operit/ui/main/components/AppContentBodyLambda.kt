/*
 * Renders the main content area: either a centered loading indicator or a stack of cached screen
 * composables that cross-fade when the screen key changes. Each screen's content is stored once in
 * screenCache under its key. On a key change, the old and new keys are both rendered for about 300
 * ms. The new screen fades in over the old one while the old one fades out. After that, only the
 * current key stays in the composition.
 */
package com.ai.assistance.operit.ui.main.components

import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import com.ai.assistance.operit.R
import com.ai.assistance.operit.ui.common.NavItem
import com.ai.assistance.operit.ui.common.displays.FpsCounter
import com.ai.assistance.operit.ui.main.screens.Screen
import kotlinx.coroutines.delay

/**
 * Holds a snapshot of the caller's state and callbacks; a new instance is expected for each
 * recomposition, and invoke reads these values directly.
 */
internal class AppContentBodyLambda(
    private val isLoading: Boolean,
    private val screenCache: SnapshotStateMap<String, @Composable () -> Unit>,
    private val currentScreenKey: String,
    private val currentScreen: Screen,
    private val showFpsCounter: Boolean,
    private val navController: NavController,
    private val onScreenChange: (Screen) -> Unit,
    private val onNavItemChange: (NavItem) -> Unit,
    private val onGoBack: () -> Unit,
    private val hasBackgroundImage: Boolean,
    private val onLoading: (Boolean) -> Unit,
    private val onError: (String) -> Unit,
    private val onGestureConsumed: (Boolean) -> Unit,
) {
    /**
     * Only one of the two branches is composed, so while isLoading is true no cached screen or FPS
     * counter is shown.
     */
    @Composable
    operator fun invoke() {
        if (isLoading) {
            // 加载状态
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Surface(
                        modifier = Modifier.size(48.dp),
                        shape = MaterialTheme.shapes.small,
                        color = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                strokeWidth = 2.dp,
                                color = MaterialTheme.colorScheme.onPrimary
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = stringResource(R.string.app_content_loading),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        } else {
            // 主内容 - 创建带过渡动画的Box
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // 始终缓存当前屏幕
                if (!screenCache.containsKey(currentScreenKey)) {
                    // The lambda captures currentScreen and the callbacks from the moment it is
                    // first stored. Later invocations with the same key reuse it unchanged, so
                    // entries for a key are never rebuilt here.
                    screenCache[currentScreenKey] = {
                        AppContentScreen(
                            currentScreen, navController, onScreenChange, onNavItemChange,
                            onGoBack, hasBackgroundImage, onLoading, onError, onGestureConsumed
                        )
                    }
                }

                // Tracks the key this composable last settled on. It lags behind currentScreenKey
                // until the LaunchedEffect below catches up, which lets the outgoing screen be
                // found on the first frame of a change.
                val currentKeyState = remember { mutableStateOf(currentScreenKey) }
                // The key that is fading out while a transition is in progress, or null when idle.
                val prevKeyState = remember { mutableStateOf<String?>(null) }
                // True only during the 300 ms window after a key change.
                val isTransitioning = remember { mutableStateOf(false) }

                // 切换过程中仍需渲染的上一个屏幕
                val previousKey = if (currentScreenKey != currentKeyState.value) {
                    // On the first frame after switching from A to B, currentKeyState still holds
                    // A, so A is rendered before the effect has run.
                    currentKeyState.value
                } else if (isTransitioning.value) {
                    // Once the effect has moved currentKeyState to B, the outgoing key A comes
                    // from prevKeyState until the delay ends.
                    prevKeyState.value
                } else {
                    null
                }

                // 确保在 key 变化时立即更新
                LaunchedEffect(currentScreenKey) {
                    if (currentKeyState.value != currentScreenKey) {
                        prevKeyState.value = currentKeyState.value
                        isTransitioning.value = true
                        currentKeyState.value = currentScreenKey
                        // The delay matches the default duration of tween(), so the old screen
                        // stays composed until its fade-out completes. If the key changes again
                        // during the delay, LaunchedEffect cancels this coroutine. The new run
                        // then records the interrupted key as previous and restarts the window.
                        delay(300)
                        isTransitioning.value = false
                        prevKeyState.value = null
                    }
                }

                // 获取要渲染的屏幕列表（只包括当前和前一个）
                val screensToRender = buildList {
                    // The previous key is listed first so the current screen is emitted later. It
                    // also gets the higher zIndex below.
                    if (previousKey != null && previousKey != currentScreenKey) {
                        add(previousKey)
                    }
                    add(currentScreenKey)
                }

                // 渲染屏幕列表，每个屏幕有自己的动画
                screensToRender.forEach { screenKey ->
                    val screenContent = screenCache[screenKey]
                    // Keys with no cached entry are skipped silently.
                    if (screenContent != null) {
                        val isCurrentScreen = screenKey == currentScreenKey
                        // Keying by screen key keeps each screen's remembered animation state
                        // attached to that screen. This matters when its position in the list
                        // shifts, for example from index 1 to index 0 when the previous screen is
                        // dropped.
                        key(screenKey) {
                            // 为每个屏幕状态创建独立的动画
                            val animatedAlpha = remember { mutableStateOf(ScreenVisibility.HIDDEN) }

                            // 当屏幕成为当前屏幕时启动动画
                            LaunchedEffect(isCurrentScreen) {
                                // A newly added screen starts HIDDEN and is switched to VISIBLE
                                // here, so it animates from alpha 0 to 1. A screen that stops
                                // being current animates from 1 back to 0.
                                if (isCurrentScreen) {
                                    animatedAlpha.value = ScreenVisibility.VISIBLE
                                } else {
                                    animatedAlpha.value = ScreenVisibility.HIDDEN
                                }
                            }

                            val transition =
                                updateTransition(animatedAlpha.value, label = "ScreenVisibilityTransition")

                            // Maps the visibility target to alpha 1f or 0f and interpolates
                            // between them with a default tween.
                            val alpha = transition.animateFloat(
                                transitionSpec = { tween() },
                                label = "ScreenAlphaAnimation"
                            ) { visible ->
                                if (visible == ScreenVisibility.VISIBLE) 1f else 0f
                            }

                            // The current screen is drawn above the outgoing one. The alpha is
                            // applied in the graphics layer, so fading does not change layout.
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .zIndex(if (isCurrentScreen) 1f else 0f)
                                    .graphicsLayer { this.alpha = alpha.value }
                            ) {
                                Box(
                                    modifier = Modifier.fillMaxSize(),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    // Lets content inside the screen know whether it is the active
                                    // screen or the one fading out.
                                    CompositionLocalProvider(LocalIsCurrentScreen provides isCurrentScreen) {
                                        screenContent()
                                    }
                                }
                            }
                        }
                    }
                }

                // 全局FPS计数器，显示在最上层
                if (showFpsCounter) {
                    // zIndex 2 keeps the counter above both screen layers, which use 0 and 1.
                    FpsCounter(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 80.dp, end = 16.dp)
                            .zIndex(2f)
                    )
                }
            }
        }
    }

}
