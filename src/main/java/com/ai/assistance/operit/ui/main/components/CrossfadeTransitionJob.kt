/*
 * Handles one change of the shown screen. It compares the new key with the key last recorded in
 * shared state, decides whether the change crossfades, and writes the transition flags. Without a
 * crossfade, it drops the screen being left at once when going back. With one, it suspends for the
 * transition's length, resets the flags, then drops the pending screen. Both paths end by passing
 * the keys from aliveRouteKeys to retainOnly and clearing the pending-removal key.
 */
package com.ai.assistance.operit.ui.main.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.ai.assistance.operit.ui.main.NavigationTransitionSource
import com.ai.assistance.operit.ui.main.navigation.ScreenRouteViewModelStoreOwnerManager
import com.ai.assistance.operit.ui.main.screens.Screen
import kotlinx.coroutines.delay

/**
 * Each MutableState parameter is read and written in place, so whoever holds those states sees
 * every change that run makes.
 */
internal class CrossfadeTransitionJob(
    private val currentScreenKey: String,
    private val currentScreen: Screen,
    private val isNavigatingBack: Boolean,
    private val screenCache: SnapshotStateMap<String, @Composable () -> Unit>,
    private val screenKeepAliveCache: SnapshotStateMap<String, Boolean>,
    private val screenStateHolder: SaveableStateHolder,
    private val routeViewModelStoreManager: ScreenRouteViewModelStoreOwnerManager,
    private val useTabletLayout: Boolean,
    private val navigationTransitionSource: NavigationTransitionSource,
    private val drawerRelayTransitionDurationMillis: Int,
    private val pageTransitionDurationMillis: Int,
    private val lastObservedCurrentKeyState: MutableState<String>,
    private val lastObservedScreenState: MutableState<Screen>,
    private val transitionAllowsCrossfadeState: MutableState<Boolean>,
    private val transitionFromKeyState: MutableState<String?>,
    private val pendingRemovalKeyState: MutableState<String?>,
    private val isTransitioningState: MutableState<Boolean>,
    private val aliveScreenKeys: Set<String>
) {
    suspend fun run() {
        val lastObservedKey = lastObservedCurrentKeyState.value
        // A repeated run for the key already recorded returns here and writes nothing.
        if (currentScreenKey == lastObservedKey) {
            return
        }
        val lastObservedScreen = lastObservedScreenState.value
        // The change crossfades only when both the old and the new screen take part; if either
        // does not, it is instant.
        val canCrossfade =
            lastObservedScreen.participatesInCrossfadeTransition &&
                currentScreen.participatesInCrossfadeTransition

        // When navigating back, the screen being left is dropped once the transition is over.
        val headOneKeyForPendingRemoval = if (isNavigatingBack) lastObservedKey else null
        transitionAllowsCrossfadeState.value = canCrossfade
        // Holds the previous key only while crossfading and is null otherwise.
        transitionFromKeyState.value = lastObservedKey.takeIf { canCrossfade }
        pendingRemovalKeyState.value = headOneKeyForPendingRemoval
        isTransitioningState.value = canCrossfade
        // The new key and screen are recorded before any suspension, so a later run compares
        // against this screen even while this one is still waiting.
        lastObservedCurrentKeyState.value = currentScreenKey
        lastObservedScreenState.value = currentScreen

        if (!canCrossfade) {
            if (headOneKeyForPendingRemoval != null && headOneKeyForPendingRemoval != currentScreenKey) {
                screenCache.remove(headOneKeyForPendingRemoval)
                screenKeepAliveCache.remove(headOneKeyForPendingRemoval)
                screenStateHolder.removeState(headOneKeyForPendingRemoval)
            }
            val keepAliveRouteKeys =
                aliveRouteKeys(
                    aliveScreenKeys = aliveScreenKeys,
                    screenKeepAliveCache = screenKeepAliveCache,
                    currentScreenKey = currentScreenKey
                )
            routeViewModelStoreManager.retainOnly(keepAliveRouteKeys)
            pendingRemovalKeyState.value = null
            return
        }

        // For example, a forward move picked from the drawer on a phone layout uses the drawer
        // relay duration. Going back, a tablet layout or any other source uses the page duration.
        val durationMs =
            if (!useTabletLayout &&
                navigationTransitionSource == NavigationTransitionSource.DRAWER &&
                !isNavigatingBack
            ) {
                drawerRelayTransitionDurationMillis
            } else {
                pageTransitionDurationMillis
            }
        delay(durationMs.toLong())

        isTransitioningState.value = false
        transitionFromKeyState.value = null
        transitionAllowsCrossfadeState.value = true
        // The pending key is read again after the delay, so whatever value it holds then is what
        // gets removed. The check keeps the current screen's cache and saved state.
        pendingRemovalKeyState.value?.let { key ->
            if (key != currentScreenKey) {
                screenCache.remove(key)
                screenKeepAliveCache.remove(key)
                screenStateHolder.removeState(key)
            }
        }
        val keepAliveRouteKeys =
            aliveRouteKeys(
                aliveScreenKeys = aliveScreenKeys,
                screenKeepAliveCache = screenKeepAliveCache,
                currentScreenKey = currentScreenKey
            )
        routeViewModelStoreManager.retainOnly(keepAliveRouteKeys)
        pendingRemovalKeyState.value = null
    }
}
