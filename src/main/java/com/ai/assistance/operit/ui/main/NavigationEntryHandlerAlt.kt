/*
 * Exposes operitAppNavigateToNavigationEntry as a (NavigationEntrySpec) -> Unit function value.
 * Every dependency is fixed once in the constructor: the scope, package manager, router,
 * back-guard registry and four MutableState holders tracking back navigation, transition source,
 * in-progress transitions and a pending queued transition. Callers supply only the destination.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.ui.main.navigation.AppRouterState
import com.ai.assistance.operit.ui.main.navigation.NavigationEntrySpec
import com.ai.assistance.operit.ui.main.navigation.RouteBackGuardRegistry
import com.ai.assistance.operit.ui.main.navigation.RouteEntry
import kotlinx.coroutines.CoroutineScope

class NavigationEntryHandlerAlt(
    private val scope: CoroutineScope,
    private val currentRouteEntry: RouteEntry,
    private val packageManager: PackageManager,
    private val routerState: AppRouterState,
    private val isNavigatingBack: MutableState<Boolean>,
    private val navigationTransitionSource: MutableState<NavigationTransitionSource>,
    private val routeBackGuardRegistry: RouteBackGuardRegistry,
    private val isRouteTransitionInProgress: MutableState<Boolean>,
    private val queuedRouteTransition: MutableState<(() -> Unit)?>
) : (NavigationEntrySpec) -> Unit {
    /**
     * The spec goes to the callee as target. The shared states are passed as references, so any
     * change the callee makes to them is visible to their other holders.
     */
    override fun invoke(navigationEntrySpec: NavigationEntrySpec) {
        operitAppNavigateToNavigationEntry(
            scope = scope,
            currentRouteEntry = currentRouteEntry,
            packageManager = packageManager,
            routerState = routerState,
            isNavigatingBack = isNavigatingBack,
            navigationTransitionSource = navigationTransitionSource,
            routeBackGuardRegistry = routeBackGuardRegistry,
            isRouteTransitionInProgress = isRouteTransitionInProgress,
            queuedRouteTransition = queuedRouteTransition,
            target = navigationEntrySpec
        )
    }
}
