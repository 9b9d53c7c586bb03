package com.ai.assistance.operit.ui.main.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import android.app.Application
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.ai.assistance.operit.ui.common.NavItem
import com.ai.assistance.operit.ui.main.screens.Screen

/** The route the app shows: its screen, and the arguments it was opened with. */
data class RouteEntry(val screen: Screen, val arguments: Map<String, String> = emptyMap()) {
    val routeId: String get() = screen.routeId
    val key: String get() = screen.key
}

/**
 * The app's back stack of screens, the current screen and the selected drawer item. The legacy
 * Screen navigation (navigateTo) and the router functions work on these same states.
 */
class AppRouterState(initialScreen: Screen) {
    val backStack: SnapshotStateList<Screen> = mutableStateListOf(initialScreen)
    val currentScreen: MutableState<Screen> = mutableStateOf(initialScreen)
    val selectedItem: MutableState<NavItem> = mutableStateOf(initialScreen.navItem)

    val currentRouteEntry: RouteEntry get() = RouteEntry(currentScreen.value)
    val canGoBack: Boolean get() = backStack.size > 1
}

/** Screens register a guard for their route key; a guard that returns true consumes the back press. */
class RouteBackGuardRegistry {
    private val guards = mutableStateMapOf<String, () -> Boolean>()

    fun register(routeKey: String, guard: () -> Boolean) {
        guards[routeKey] = guard
    }

    fun unregister(routeKey: String) {
        guards.remove(routeKey)
    }

    fun consumeBack(routeKey: String): Boolean = guards[routeKey]?.invoke() == true
}

/** A sidebar entry that a tool package contributes: it opens one of the package's UI modules. */
data class NavigationEntrySpec(
    val routeId: String,
    val title: String,
    val containerPackageName: String,
    val uiModuleId: String
)

/** Where a route was opened from. */
enum class RouteEntrySource {
    DRAWER,
    SCREEN,
    PLUGIN
}

/** A route the app knows: its id and how its screen is made from the route's arguments. */
data class RouteSpec(
    val routeId: String,
    val createScreen: (Map<String, String>) -> Screen?
)

/** The routes of the app by id. */
class AppNavigationModel(specs: List<RouteSpec> = emptyList()) {
    private val routes = specs.associateBy { it.routeId }

    val tokenConfigRoute: RouteSpec = RouteSpec(Screen.TokenConfig.routeId) { Screen.TokenConfig }

    fun spec(routeId: String): RouteSpec =
        routes[routeId] ?: RouteSpec(routeId) { arguments -> Screen.fromRoute(routeId, arguments) }
}

/** One ViewModelStore per open route, so that each screen keeps its view-models while it lives. */
class ScreenRouteViewModelStoreOwnerManager(private val application: Application) {
    private val owners = mutableMapOf<String, ViewModelStoreOwner>()

    fun ownerFor(routeKey: String): ViewModelStoreOwner =
        owners.getOrPut(routeKey) {
            val store = ViewModelStore()
            object : ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
                override val viewModelStore: ViewModelStore = store
                override val defaultViewModelProviderFactory: ViewModelProvider.Factory =
                    ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            }
        }

    /** Clears and forgets the stores of every route outside [routeKeys]. */
    fun retainOnly(routeKeys: Set<String>) {
        val released = owners.keys.filter { it !in routeKeys }
        released.forEach { key -> owners.remove(key)?.viewModelStore?.clear() }
    }
}
