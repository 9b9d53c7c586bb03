/*
 * Captures a route id, its string arguments, a RouteSpec and two states. On each call it forwards
 * them to operitAppNavigateToRouteSpec and returns that result unchanged.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.ui.main.navigation.AppRouterState
import com.ai.assistance.operit.ui.main.navigation.RouteEntrySource
import com.ai.assistance.operit.ui.main.navigation.RouteSpec

class RouteSpecNavigationAction(
    private val routeEntrySource: RouteEntrySource,
    private val routerState: AppRouterState,
    private val routeId: String,
    private val arguments: Map<String, String>,
    private val routeSpec: RouteSpec,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>
) : () -> Any? {
    override fun invoke(): Any? {
        // The arguments are positional rather than named, so reordering them would silently
        // misroute values of the same type.
        return operitAppNavigateToRouteSpec(
            routeEntrySource,
            routerState,
            routeId,
            arguments,
            routeSpec,
            firstState,
            secondState
        )
    }
}
