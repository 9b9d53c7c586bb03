/*
 * Provides a () -> Unit callback that opens the token configuration destination. It keeps the
 * router, navigation model, scope, back-guard registry, the current route entry and four
 * MutableState holders. When called, it delegates everything to operitAppNavigateToTokenConfig by
 * named arguments.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.ui.main.navigation.AppNavigationModel
import com.ai.assistance.operit.ui.main.navigation.AppRouterState
import com.ai.assistance.operit.ui.main.navigation.RouteBackGuardRegistry
import com.ai.assistance.operit.ui.main.navigation.RouteEntry
import kotlinx.coroutines.CoroutineScope

class TokenConfigNavigationAlt(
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
     * The shared MutableState holders are passed by reference, so the callee can read and update
     * transition state that other holders of those objects also observe.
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
