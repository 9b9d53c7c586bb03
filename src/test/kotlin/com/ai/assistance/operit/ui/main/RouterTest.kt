/*
 * Tests the routing helpers on plain JVM state. GoBackAction and operitAppNavigateToScreen share
 * one set of holders: the router, the back guards, the back-direction flag, the transition source,
 * an in-progress flag and a slot for one queued action. A TestScope on a StandardTestDispatcher
 * means time passes only when the test advances it. One test covers a back request made during a
 * transition, and back guards. The other covers drawer navigation against screen navigation.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.runtime.mutableStateOf
import com.ai.assistance.operit.ui.main.navigation.AppRouterState
import com.ai.assistance.operit.ui.main.navigation.RouteBackGuardRegistry
import com.ai.assistance.operit.ui.main.screens.Screen
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RouterTest {
    private val scope = TestScope(StandardTestDispatcher())
    private val router = AppRouterState(Screen.AiChat)
    private val guards = RouteBackGuardRegistry()
    private val isNavigatingBack = mutableStateOf(false)
    private val source = mutableStateOf(NavigationTransitionSource.SCREEN)
    private val inProgress = mutableStateOf(false)
    private val queued = mutableStateOf<(() -> Unit)?>(null)
    private val goBack = GoBackAction(router, isNavigatingBack, source, scope, guards, inProgress, queued)

    private fun open(screen: Screen, from: NavigationTransitionSource = NavigationTransitionSource.SCREEN) =
        operitAppNavigateToScreen(screen, from, router, isNavigatingBack, source, scope, guards, inProgress, queued)

    @Test
    fun backGuardConsumesBackAndTransitionsQueue() {
        open(Screen.Settings)
        scope.advanceTimeBy(ROUTE_TRANSITION_MILLIS + 1)
        open(Screen.ThemeSettings)
        // a second request during the transition waits for it
        goBack()
        // The back request waits while the ThemeSettings transition lasts, so the screen has not
        // changed yet.
        assertEquals(Screen.ThemeSettings, router.currentScreen.value)
        scope.advanceTimeBy(ROUTE_TRANSITION_MILLIS + 1)
        // runCurrent runs the tasks due at the advanced time, including the waiting back step.
        // That step shows Settings and sets the back direction.
        scope.runCurrent()
        assertEquals(Screen.Settings, router.currentScreen.value)
        assertTrue(isNavigatingBack.value)
        scope.advanceTimeBy(ROUTE_TRANSITION_MILLIS + 1)

        // A guard returning true takes the back press, so Settings stays. With the guard removed,
        // back pops to AiChat.
        guards.register(Screen.Settings.key) { true }
        goBack()
        assertEquals(Screen.Settings, router.currentScreen.value)
        guards.unregister(Screen.Settings.key)
        goBack()
        assertEquals(Screen.AiChat, router.currentScreen.value)
    }

    @Test
    fun drawerStartsStackAgainAndScreenPushes() {
        open(Screen.Settings, NavigationTransitionSource.DRAWER)
        scope.advanceTimeBy(ROUTE_TRANSITION_MILLIS + 1)
        // A drawer navigation restarts the stack with Settings alone, so there is no back target.
        // A screen navigation then pushes TokenConfig on top, while the selected drawer item stays
        // Settings.
        assertFalse(router.canGoBack)
        open(Screen.TokenConfig)
        assertEquals(listOf(Screen.Settings, Screen.TokenConfig), router.backStack.toList())
        assertEquals(com.ai.assistance.operit.ui.common.NavItem.Settings, router.selectedItem.value)
    }
}
