/*
 * Drives drag scrolling of a monospace code block through shared offset states, then starts fling
 * animations on release. Each gesture follows one pressed pointer and waits until movement passes
 * touchSlop. It then asks the claim helper whether to take the drag, and after that feeds each
 * per-event delta to updateOffsets. Events are consumed only once the drag is claimed, so an
 * unclaimed or yielded gesture stays visible to the parent. Capture is always stopped in the
 * finally block, and a fling runs only for a claimed gesture that was never handed back.
 */
package com.ai.assistance.operit.ui.common.markdown

import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

// 处理代码块内部的拖动滚动与松手后的惯性滑动
internal class CanvasMonospaceDragGestureHandler(
    private val maxHorizontalOffsetPx: Float,
    private val maxVerticalOffsetPx: Float,
    private val verticalOnlyScroll: Boolean,
    private val touchSlop: Float,
    private val scope: CoroutineScope,
    private val hostView: View,
    private val focusRequester: FocusRequester,
    private val verticalFlingAnim: Animatable<Float, AnimationVector1D>,
    private val horizontalFlingAnim: Animatable<Float, AnimationVector1D>,
    private val verticalOffsetPx: MutableState<Float>,
    private val horizontalOffsetPx: MutableState<Float>,
    private val isHandlingTouch: MutableState<Boolean>,
    private val isProgrammaticScroll: MutableState<Boolean>,
    private val autoScrollEnabled: MutableState<Boolean>,
    private val currentVerticalOffsetPx: State<Float>,
    private val currentMaxVerticalOffsetPx: State<Float>,
    private val flingDecay: DecayAnimationSpec<Float>,
    private val currentHorizontalOffsetPx: State<Float>,
    private val currentMaxHorizontalOffsetPx: State<Float>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // With no room to scroll on either axis, the handler returns at once and never observes or
        // consumes any pointer event.
        if (maxHorizontalOffsetPx <= 0f && maxVerticalOffsetPx <= 0f) return
        awaitEachGesture {
            // 不使用 requireUnconsumed = true
            val down = awaitFirstDown(requireUnconsumed = false)
            var pointerId = down.id
            var startPos = down.position
            var lastPos = down.position
            // The tracker gets the down position and then every later change, so the release
            // velocity covers the whole drag.
            val fling = VelocityTracker()
            fling.addPosition(down.uptimeMillis, down.position)

            // This runs on every down, before slop is known, so taps reach it too.
            requestPointerFocus(hostView, focusRequester, scope, verticalFlingAnim, horizontalFlingAnim)
            // passedSlop and handled are set together once the drag is claimed; aborted marks that
            // the drag was handed back, which blocks the fling.
            var passedSlop = false
            var handled = false
            var aborted = false

            try {
                while (true) {
                    // 在 Initial 阶段读取事件
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    // 优先寻找原本的 pointerId，如果没找到，
                    // 则跟随当前正在按压的手指
                    val change = event.changes.find { it.id == pointerId && it.pressed }
                        ?: event.changes.find { it.pressed }
                        ?: event.changes.find { it.id == pointerId }
                        ?: event.changes.firstOrNull()
                        ?: break

                    // Resetting both reference points when switching fingers keeps the gap between
                    // two fingers from being counted as a jump in the delta or toward slop.
                    if (change.id != pointerId) {
                        // 指针ID发生了变化，需重置基准点
                        pointerId = change.id
                        startPos = change.position
                        lastPos = change.position
                        fling.resetTracking()
                    }
                    fling.addPosition(change.uptimeMillis, change.position)

                    // Lifting the tracked finger ends the gesture, and the release is consumed
                    // only if the drag was claimed.
                    if (!change.pressed) {
                        if (handled) change.consume()
                        break
                    }

                    // The delta is measured from the previous event, not the start, so only new
                    // movement is applied: lastPos.y 100 and now 92 gives delta.y -8.
                    val delta = change.position - lastPos

                    if (!passedSlop) {
                        val drag = change.position - startPos
                        // In vertical-only mode, horizontal movement never counts. With touchSlop
                        // 8, a drag of (20, 3) exceeds it only when horizontal scrolling is
                        // allowed.
                        val exceeded =
                            if (verticalOnlyScroll) abs(drag.y) > touchSlop else abs(drag.x) > touchSlop || abs(drag.y) > touchSlop
                        if (exceeded) {
                            if (!shouldClaimDrag(
                                    verticalOnlyScroll,
                                    maxVerticalOffsetPx,
                                    verticalOffsetPx,
                                    maxHorizontalOffsetPx,
                                    horizontalOffsetPx,
                                    drag
                                )
                            ) {
                                // Breaking here before capture means no event was consumed, so the
                                // parent can take the gesture.
                                aborted = true
                                break
                            }
                            // Capture begins only after the claim succeeds, and stopGestureCapture
                            // in the finally block always undoes it.
                            startGestureCapture(hostView, scope, isHandlingTouch, verticalFlingAnim, horizontalFlingAnim)
                            handled = true
                            passedSlop = true
                        }
                    }

                    // Because lastPos moved with every event before slop, the crossing event
                    // applies only its own small step, not the whole slop distance.
                    if (passedSlop && delta != Offset.Zero) {
                        // 偏移量拦截逻辑只在跨过触摸阈值之后使用
                        if (shouldYieldDragToParent(
                                verticalOnlyScroll,
                                maxVerticalOffsetPx,
                                maxHorizontalOffsetPx,
                                verticalOffsetPx,
                                horizontalOffsetPx,
                                delta
                            )
                        ) {
                            // 交给父组件接管
                            aborted = true
                            break
                        }

                        // In vertical-only mode the horizontal part is passed as 0.
                        val applied = updateOffsets(
                            maxVerticalOffsetPx, verticalOnlyScroll, maxHorizontalOffsetPx,
                            verticalOffsetPx, horizontalOffsetPx, isProgrammaticScroll, autoScrollEnabled,
                            if (verticalOnlyScroll) 0f else delta.x, delta.y
                        )
                        // updateOffsets 返回 false 时交由父组件处理
                        if (!applied) {
                            aborted = true
                            break
                        }
                    }

                    lastPos = change.position
                    if (handled) change.consume()
                }
            } finally {
                // This runs on every break and also if the gesture coroutine is cancelled, so
                // isHandlingTouch is cleared.
                stopGestureCapture(hostView, isHandlingTouch)
            }

            if (passedSlop && handled && !aborted) {
                val v = fling.calculateVelocity()
                // The fling is launched in the outer scope, so it keeps running after this gesture
                // block returns and the next gesture is awaited.
                scope.launch { verticalFlingScroll(verticalFlingAnim, v, currentVerticalOffsetPx, currentMaxVerticalOffsetPx, verticalOffsetPx, isProgrammaticScroll, autoScrollEnabled, flingDecay) }
                if (!verticalOnlyScroll) {
                    scope.launch { horizontalFlingScroll(horizontalFlingAnim, v, currentHorizontalOffsetPx, currentMaxHorizontalOffsetPx, horizontalOffsetPx, flingDecay) }
                }
            }
        }
    }
}
