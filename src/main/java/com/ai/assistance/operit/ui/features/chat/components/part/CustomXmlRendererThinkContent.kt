/*
 * Keeps the expanded flag, the visibility transition and the auto-scroll flags of a collapsible
 * content block in step. The caller passes in shared MutableState holders. Only scrolls that are
 * not programmatic count as user interaction.
 */
package com.ai.assistance.operit.ui.features.chat.components.part

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState

internal fun syncSkipCollapseAnimationOnce(
    expanded: MutableState<Boolean>,
    skipCollapseAnimationOnce: MutableState<Boolean>) {
    // The one-shot skip flag is cleared only once the block is collapsed, so it covers a single
    // collapse.
    if (!expanded.value && skipCollapseAnimationOnce.value) {
        skipCollapseAnimationOnce.value = false
    }
}

internal fun syncThinkVisibilityTarget(
    thinkVisibilityState: MutableTransitionState<Boolean>,
    expanded: MutableState<Boolean>) {
    // Setting targetState starts the transition toward the expanded value.
    thinkVisibilityState.targetState = expanded.value
}

internal fun resetScrollFlagsWhenExpanded(
    expanded: MutableState<Boolean>,
    autoScrollEnabled: MutableState<Boolean>,
    userHasInteractedWithScroll: MutableState<Boolean>) {
    // Each expansion starts with auto scroll on and no user scroll recorded.
    if (expanded.value) {
        autoScrollEnabled.value = true
        userHasInteractedWithScroll.value = false
    }
}

internal fun updateAutoScrollOnScroll(
    scrollState: ScrollState,
    expanded: MutableState<Boolean>,
    isProgrammaticScroll: MutableState<Boolean>,
    userHasInteractedWithScroll: MutableState<Boolean>,
    autoScrollEnabled: MutableState<Boolean>) {
    if (!expanded.value) {
        return
    }

    // Once scrolling stops, auto scroll is recomputed: with maxValue 1000 it stays on at 920 and
    // turns off at 919.
    if (scrollState.isScrollInProgress) {
        if (!isProgrammaticScroll.value) {
            userHasInteractedWithScroll.value = true
        }
    } else if (
        userHasInteractedWithScroll.value &&
        !isProgrammaticScroll.value
    ) {
        // Auto scroll stays on only while the user is near the bottom
        autoScrollEnabled.value = scrollState.value >= scrollState.maxValue - 80
    }
}
