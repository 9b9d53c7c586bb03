/*
 * Makes navigation to the token configuration screen callable as a plain () -> Unit. The
 * constructor fixes the current route entry, router, navigation model, scope and back-guard
 * registry, plus the shared states for back navigation, transition source, in-progress transitions
 * and the queued transition. Each call forwards all of them to operitAppNavigateToTokenConfig.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.ui.main.navigation.AppNavigationModel
import com.ai.assistance.operit.ui.main.navigation.AppRouterState
import com.ai.assistance.operit.ui.main.navigation.RouteBackGuardRegistry
import com.ai.assistance.operit.ui.main.navigation.RouteEntry
import kotlinx.coroutines.CoroutineScope

class TokenConfigNavigation(
    private val currentRouteEntry: RouteEntry,
    private val routerState: AppRouterState,
    private val navigationModel: AppNavigationModel,
    private val isNavigatingBack: MutableState<Boolean>,
    private val navigationTransitionSource: MutableState<NavigationTransitionSource>,
    private val scope: CoroutineScope,
    private val routeBackGuardRegistry: RouteBackGuardRegistry,
    private val isRouteTransitionInProgress: MutableState<Boolean>,
    private val queuedRouteTransition: MutableState<(() -> Unit)?>
) : () -> Unit {
    /**
     * No per-call input exists, so each call with the same shared state forwards identical
     * arguments.
     */
    override fun invoke() {
        operitAppNavigateToTokenConfig(
            currentRouteEntry = currentRouteEntry,
            routerState = routerState,
            navigationModel = navigationModel,
            isNavigatingBack = isNavigatingBack,
            navigationTransitionSource = navigationTransitionSource,
            scope = scope,
            routeBackGuardRegistry = routeBackGuardRegistry,
            isRouteTransitionInProgress = isRouteTransitionInProgress,
            queuedRouteTransition = queuedRouteTransition
        )
    }
}
