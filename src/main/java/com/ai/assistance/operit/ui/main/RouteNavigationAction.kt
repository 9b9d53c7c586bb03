/*
 * Packs a route id, its string arguments and two states into a no-argument callback. The callback
 * returns whatever operitAppNavigateToRoute returns.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.ui.main.navigation.AppRouterState
import com.ai.assistance.operit.ui.main.navigation.RouteEntrySource

class RouteNavigationAction(
    private val routeEntrySource: RouteEntrySource,
    private val routerState: AppRouterState,
    private val routeId: String,
    private val arguments: Map<String, String>,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>
) : () -> Any? {
    override fun invoke(): Any? {
        // These arguments are positional, so their order must match the callee's parameters.
        return operitAppNavigateToRoute(
            routeEntrySource,
            routerState,
            routeId,
            arguments,
            firstState,
            secondState
        )
    }
}
