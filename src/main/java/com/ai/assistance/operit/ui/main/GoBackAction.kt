/*
 * Wraps a back-navigation request as a no-argument callback. It stores the router, back-guard
 * registry, scope and shared transition flags, and on each call hands them all to
 * operitAppRequestGoBack.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.ui.main.navigation.AppRouterState
import com.ai.assistance.operit.ui.main.navigation.RouteBackGuardRegistry
import kotlinx.coroutines.CoroutineScope

class GoBackAction(
    private val routerState: AppRouterState,
    private val isNavigatingBack: MutableState<Boolean>,
    private val navigationTransitionSource: MutableState<NavigationTransitionSource>,
    private val scope: CoroutineScope,
    private val routeBackGuardRegistry: RouteBackGuardRegistry,
    private val isRouteTransitionInProgress: MutableState<Boolean>,
    private val queuedRouteTransition: MutableState<(() -> Unit)?>
) : () -> Unit {
    /**
     * This takes no arguments, so every input comes from the constructor. The flags are
     * MutableState references, so the callee sees their values at call time, not at construction.
     */
    override fun invoke() {
        operitAppRequestGoBack(
            routerState = routerState,
            isNavigatingBack = isNavigatingBack,
            navigationTransitionSource = navigationTransitionSource,
            scope = scope,
            routeBackGuardRegistry = routeBackGuardRegistry,
            isRouteTransitionInProgress = isRouteTransitionInProgress,
            queuedRouteTransition = queuedRouteTransition
        )
    }
}
