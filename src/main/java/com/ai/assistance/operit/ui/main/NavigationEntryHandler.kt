/*
 * Turns navigation to a NavigationEntrySpec into a one-argument callback. The constructor captures
 * the scope, package manager, router, back-guard registry and the shared states for back
 * navigation, transition source, in-progress transitions and the queued transition. invoke passes
 * all of them, plus the spec it receives as target, to operitAppNavigateToNavigationEntry.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.ui.main.navigation.AppRouterState
import com.ai.assistance.operit.ui.main.navigation.NavigationEntrySpec
import com.ai.assistance.operit.ui.main.navigation.RouteBackGuardRegistry
import com.ai.assistance.operit.ui.main.navigation.RouteEntry
import kotlinx.coroutines.CoroutineScope

class NavigationEntryHandler(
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
     * The spec is the only per-call input. It is forwarded by name as target.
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
