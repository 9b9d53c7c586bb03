/*
 * Routes the app between screens and composes its main UI. Navigation requests pass the current
 * route's back guard, then runRouteTransition serializes them: one runs, a 300 ms lock follows,
 * and a single retry waits in a queue slot. navigateTo and popBackStack then edit the router's
 * back stack, current screen and selected item. OperitApp remembers these states and builds the
 * callbacks from them. It also watches the default network, registers installed plugins' tools at
 * start behind a progress bar, and picks the tablet or phone layout by width.
 * operitAppNavigateToRouteSpec edits the stack directly, without the guard or the lock.
 */
package com.ai.assistance.operit.ui.main

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.produceState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.rememberNavController
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.ui.common.NavItem
import com.ai.assistance.operit.ui.features.startup.components.SmoothLinearProgressIndicator
import com.ai.assistance.operit.ui.main.layout.PhoneLayout
import com.ai.assistance.operit.ui.main.layout.TabletLayout
import com.ai.assistance.operit.ui.main.navigation.AppNavigationModel
import com.ai.assistance.operit.ui.main.navigation.AppRouterState
import com.ai.assistance.operit.ui.main.navigation.NavigationEntrySpec
import com.ai.assistance.operit.ui.main.navigation.RouteBackGuardRegistry
import com.ai.assistance.operit.ui.main.navigation.RouteEntry
import com.ai.assistance.operit.ui.main.navigation.RouteEntrySource
import com.ai.assistance.operit.ui.main.navigation.RouteSpec
import com.ai.assistance.operit.ui.main.screens.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** How the current navigation started: from the drawer, from a screen, or by going back. */
enum class NavigationTransitionSource {
    /**
     * Set for drawer requests; navigateTo then clears the back stack before adding the screen.
     */
    DRAWER,
    /**
     * Set for requests from a screen; the screen is pushed on top of the stack.
     */
    SCREEN,
    /**
     * Set by operitAppRequestGoBack just before it pops the stack.
     */
    BACK
}

/** A custom title for the top bar, shown in place of the screen's title. */
typealias TopBarTitleContent = @Composable RowScope.() -> Unit

/** How long a route transition blocks the next one (the page crossfade). */
internal const val ROUTE_TRANSITION_MILLIS = 300L

/** Items of the navigation drawer, in order. */
val drawerNavItems: List<NavItem> = listOf(
    NavItem.AiChat,
    NavItem.MemoryBase,
    NavItem.Packages,
    NavItem.Workflow,
    NavItem.Toolbox,
    NavItem.AssistantConfig,
    NavItem.TokenStatistics,
    NavItem.ShizukuCommands,
    NavItem.Settings,
    NavItem.About
)

/**
 * Opens [screen]. From the drawer the back stack starts again at the screen; otherwise the
 * screen is pushed on the stack. Opening the current screen again does nothing.
 */
fun navigateTo(
    backStack: SnapshotStateList<Screen>,
    currentScreen: MutableState<Screen>,
    isNavigatingBack: MutableState<Boolean>,
    selectedItem: MutableState<NavItem>,
    screen: Screen,
    fromDrawer: Boolean = false
) {
    // Returning early also leaves isNavigatingBack and the stack as they were. A screen that is
    // lower in the stack but not current is added again, so duplicates are possible.
    if (currentScreen.value == screen) return
    // Cleared so the layouts treat this change as a forward move even if the last one was a pop.
    isNavigatingBack.value = false
    // From the drawer the stack restarts: [AiChat, Settings] plus MemoryBase becomes [MemoryBase].
    // From a screen it becomes [AiChat, Settings, MemoryBase].
    if (fromDrawer) backStack.clear()
    // The stack and the current screen change together, so the top of the stack is always the
    // screen on display.
    backStack.add(screen)
    currentScreen.value = screen
    // The drawer highlight follows the screen's own nav item, not the drawer entry that was
    // tapped.
    selectedItem.value = screen.navItem
}

/**
 * Opens Screen.TokenConfig pushed on the stack, since fromDrawer keeps its default of false.
 */
fun navigateToTokenConfig(
    backStack: SnapshotStateList<Screen>,
    currentScreen: MutableState<Screen>,
    isNavigatingBack: MutableState<Boolean>,
    selectedItem: MutableState<NavItem>
) {
    // Calling this while TokenConfig is already the current screen changes nothing.
    navigateTo(backStack, currentScreen, isNavigatingBack, selectedItem, Screen.TokenConfig)
}

/** Pops the back stack; false when there is nothing to go back to. */
private fun popBackStack(routerState: AppRouterState, isNavigatingBack: MutableState<Boolean>): Boolean {
    // After the removal below, last() needs an entry left, so canGoBack being true requires at
    // least two screens on the stack.
    if (!routerState.canGoBack) return false
    // The current screen is the top entry, so removing the last index drops it.
    routerState.backStack.removeAt(routerState.backStack.lastIndex)
    // The new top becomes the current screen.
    val previous = routerState.backStack.last()
    // Set before the screen changes, so the layouts see a back move when they recompose.
    isNavigatingBack.value = true
    // Updated together with the stack so the current screen stays the new top entry.
    routerState.currentScreen.value = previous
    // The drawer highlight follows the screen now on display.
    routerState.selectedItem.value = previous.navItem
    // True starts the transition lock in runRouteTransition.
    return true
}

/** Runs [navigation] now, or queues it while another route transition is running. */
private fun runRouteTransition(
    scope: CoroutineScope,
    isRouteTransitionInProgress: MutableState<Boolean>,
    queuedRouteTransition: MutableState<(() -> Unit)?>,
    navigation: () -> Boolean
) {
    // While locked, the request is stored as a retry and replaces any earlier one. Three back
    // presses within 300 ms therefore pop twice: the first runs, the second is overwritten by the
    // third, and the third runs when the lock ends.
    if (isRouteTransitionInProgress.value) {
        // The stored retry calls this function again, so it still checks the lock when it finally
        // runs.
        queuedRouteTransition.value = { runRouteTransition(scope, isRouteTransitionInProgress, queuedRouteTransition, navigation) }
        // Nothing runs now; the request waits in the queue slot.
        return
    }
    // A navigation that changes nothing returns false and starts no lock, so the next request runs
    // at once.
    if (!navigation()) return
    // Set before launching, so any request arriving during the delay is queued.
    isRouteTransitionInProgress.value = true
    // The lock is released in the composition's coroutine scope, so it ends with that scope.
    scope.launch {
        // The delay matches the page crossfade that the lock covers.
        delay(ROUTE_TRANSITION_MILLIS)
        // Cleared before the queued request runs, so that request can take the lock itself.
        isRouteTransitionInProgress.value = false
        // The slot is read and emptied before invoking, so a request that queues itself again is
        // not lost.
        val queued = queuedRouteTransition.value
        queuedRouteTransition.value = null
        // A queued request that changes nothing starts no new lock.
        queued?.invoke()
    }
}

/** Goes back one route unless the current route's back guard consumes the request. */
fun operitAppRequestGoBack(
    routerState: AppRouterState,
    isNavigatingBack: MutableState<Boolean>,
    navigationTransitionSource: MutableState<NavigationTransitionSource>,
    scope: CoroutineScope,
    routeBackGuardRegistry: RouteBackGuardRegistry,
    isRouteTransitionInProgress: MutableState<Boolean>,
    queuedRouteTransition: MutableState<(() -> Unit)?>
) {
    // A back guard of the current route can take the request, and then nothing is popped or
    // queued.
    if (routeBackGuardRegistry.consumeBack(routerState.currentScreen.value.key)) return
    // The source is set inside the navigation lambda, so a queued back press marks BACK only when
    // it actually runs.
    runRouteTransition(scope, isRouteTransitionInProgress, queuedRouteTransition) {
        navigationTransitionSource.value = NavigationTransitionSource.BACK
        // With no screen to go back to, this returns false and no lock starts.
        popBackStack(routerState, isNavigatingBack)
    }
}

/** Opens a screen through the router, honouring the current route's back guard. */
fun operitAppNavigateToScreen(
    screen: Screen,
    source: NavigationTransitionSource,
    routerState: AppRouterState,
    isNavigatingBack: MutableState<Boolean>,
    navigationTransitionSource: MutableState<NavigationTransitionSource>,
    scope: CoroutineScope,
    routeBackGuardRegistry: RouteBackGuardRegistry,
    isRouteTransitionInProgress: MutableState<Boolean>,
    queuedRouteTransition: MutableState<(() -> Unit)?>
) {
    // The current route's back guard is asked here too, so a guarded route also blocks leaving it
    // forward.
    if (routeBackGuardRegistry.consumeBack(routerState.currentScreen.value.key)) return
    // The check and the push run inside the lambda, so a queued request is judged against the
    // screen current when it runs.
    runRouteTransition(scope, isRouteTransitionInProgress, queuedRouteTransition) {
        // Opening the screen already shown returns false, so no lock starts.
        if (routerState.currentScreen.value == screen) return@runRouteTransition false
        // Set before navigateTo, so the layouts read the new source together with the new screen.
        navigationTransitionSource.value = source
        // DRAWER becomes fromDrawer, which restarts the stack at the screen; SCREEN pushes the
        // screen.
        navigateTo(
            routerState.backStack, routerState.currentScreen, isNavigatingBack, routerState.selectedItem,
            screen, fromDrawer = source == NavigationTransitionSource.DRAWER
        )
        // True means the stack changed, which starts the 300 ms lock.
        true
    }
}

/** Opens a tool package's sidebar entry: enables the package if needed, then shows its UI module. */
fun operitAppNavigateToNavigationEntry(
    scope: CoroutineScope,
    currentRouteEntry: RouteEntry,
    packageManager: PackageManager,
    routerState: AppRouterState,
    isNavigatingBack: MutableState<Boolean>,
    navigationTransitionSource: MutableState<NavigationTransitionSource>,
    routeBackGuardRegistry: RouteBackGuardRegistry,
    isRouteTransitionInProgress: MutableState<Boolean>,
    queuedRouteTransition: MutableState<(() -> Unit)?>,
    target: NavigationEntrySpec
) {
    // The package is enabled even when its screen is already current and the method returns below.
    if (!packageManager.isPackageEnabled(target.containerPackageName)) {
        // Enabling a package that was off comes before its screen is opened.
        packageManager.enablePackage(target.containerPackageName)
    }
    // The screen is built from the entry's package, module id and title, so two entries differing
    // in any of these give different screens.
    val screen = Screen.ToolPkgComposeDsl(target.containerPackageName, target.uiModuleId, target.title)
    // Compares with the entry passed in, which may be older than the router's current screen;
    // operitAppNavigateToScreen checks again inside the lock.
    if (currentRouteEntry.screen == screen) return
    // Plugin entries always count as drawer navigation, so the back stack restarts at the plugin
    // screen.
    operitAppNavigateToScreen(
        screen, NavigationTransitionSource.DRAWER, routerState, isNavigatingBack,
        navigationTransitionSource, scope, routeBackGuardRegistry, isRouteTransitionInProgress, queuedRouteTransition
    )
}

/**
 * Opens the token config route from the navigation model as a SCREEN navigation, pushed on the
 * stack.
 */
fun operitAppNavigateToTokenConfig(
    currentRouteEntry: RouteEntry,
    routerState: AppRouterState,
    navigationModel: AppNavigationModel,
    isNavigatingBack: MutableState<Boolean>,
    navigationTransitionSource: MutableState<NavigationTransitionSource>,
    scope: CoroutineScope,
    routeBackGuardRegistry: RouteBackGuardRegistry,
    isRouteTransitionInProgress: MutableState<Boolean>,
    queuedRouteTransition: MutableState<(() -> Unit)?>
) {
    // A route that builds no screen from an empty argument map ends the call with nothing done.
    val screen = navigationModel.tokenConfigRoute.createScreen(emptyMap()) ?: return
    // Returns early when the entry passed in already shows this screen.
    if (currentRouteEntry.screen == screen) return
    // Goes through the guard and the transition queue like other screen navigations.
    operitAppNavigateToScreen(
        screen, NavigationTransitionSource.SCREEN, routerState, isNavigatingBack,
        navigationTransitionSource, scope, routeBackGuardRegistry, isRouteTransitionInProgress, queuedRouteTransition
    )
}

/**
 * Opens the route [routeId] with [arguments]; [isNavigatingBack] and [navigationTransitionSource]
 * are the router's states. Returns the entry opened, or null for a route the app doesn't know.
 */
fun operitAppNavigateToRoute(
    routeEntrySource: RouteEntrySource,
    routerState: AppRouterState,
    routeId: String,
    arguments: Map<String, String>,
    isNavigatingBack: MutableState<*>,
    navigationTransitionSource: MutableState<*>
): Any? = operitAppNavigateToRouteSpec(
    routeEntrySource, routerState, routeId, arguments,
    AppNavigationModel().spec(routeId), isNavigatingBack, navigationTransitionSource
)

/**
 * The star-projected states are cast below, so callers must pass a state of
 * NavigationTransitionSource and a state of Boolean.
 */
@Suppress("UNCHECKED_CAST")
fun operitAppNavigateToRouteSpec(
    routeEntrySource: RouteEntrySource,
    routerState: AppRouterState,
    routeId: String,
    arguments: Map<String, String>,
    routeSpec: RouteSpec,
    isNavigatingBack: MutableState<*>,
    navigationTransitionSource: MutableState<*>
): Any? {
    // The spec turns the arguments into a screen; arguments it cannot use make this return null
    // with nothing changed.
    val screen = routeSpec.createScreen(arguments) ?: return null
    (navigationTransitionSource as MutableState<NavigationTransitionSource>).value =
        if (routeEntrySource == RouteEntrySource.DRAWER) NavigationTransitionSource.DRAWER else NavigationTransitionSource.SCREEN
    // The source is set above even when the screen is already current, and then navigateTo leaves
    // the stack as it was.
    navigateTo(
        routerState.backStack, routerState.currentScreen, isNavigatingBack as MutableState<Boolean>,
        routerState.selectedItem, screen, fromDrawer = routeEntrySource == RouteEntrySource.DRAWER
    )
    // The entry is returned even when navigateTo changed nothing.
    return RouteEntry(screen, arguments)
}

/**
 * Returns whether the active network offers internet, together with a transport label.
 */
private fun networkState(context: Context): Pair<Boolean, String> {
    // Without a ConnectivityManager the result is false with an empty type.
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return false to ""
    // No active network, or no capabilities for it, gives the same false result.
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false to ""
    // The first matching transport wins, so a network with both WiFi and cellular transports is
    // labelled "WiFi".
    val type = when {
        // WiFi is checked first, ahead of cellular and ethernet.
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
        // Cellular is labelled "Mobile".
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Mobile"
        // Ethernet is checked last; any other transport falls to "Other".
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
        else -> "Other"
    }
    // The type is reported even when the internet capability is missing, for example (false,
    // "WiFi").
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) to type
}

/** The app's main composable: the phone layout with its drawer, or the tablet layout on a wide screen. */
@Composable
fun OperitApp(initialScreen: Screen = Screen.AiChat) {
    // The context is used for the system services and the singleton repositories below.
    val context = LocalContext.current
    // The scope lives as long as this composition and runs the transition lock's delays.
    val scope = rememberCoroutineScope()
    // The nav controller is remembered and handed to both layouts.
    val navController = rememberNavController()
    // The drawer state is shared by both layouts and also re-reads the plugin entries when the
    // drawer opens.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // Created once with the initial screen; every navigation helper edits this same router state.
    val routerState = remember { AppRouterState(initialScreen) }
    // One registry for the whole app; it is asked on every navigation.
    val routeBackGuardRegistry = remember { RouteBackGuardRegistry() }
    // A single model is kept here for the token config route.
    val navigationModel = remember { AppNavigationModel() }
    // These states are remembered once, so the callbacks that capture them stay valid for the
    // composition's lifetime.
    val isNavigatingBack = remember { mutableStateOf(false) }
    // Starts as SCREEN until the first navigation sets it.
    val navigationTransitionSource = remember { mutableStateOf(NavigationTransitionSource.SCREEN) }
    // Only runRouteTransition writes these two states.
    val isRouteTransitionInProgress = remember { mutableStateOf(false) }
    // Holds at most one waiting navigation.
    val queuedRouteTransition = remember { mutableStateOf<(() -> Unit)?>(null) }
    // The tablet sidebar starts expanded; the toggle action flips this state.
    val isTabletSidebarExpanded = remember { mutableStateOf(true) }
    // Starts with no actions; screens replace it through the provider below.
    val topBarActions = remember { mutableStateOf<@Composable RowScope.() -> Unit>({}) }
    // The initial value is read synchronously, and callbacks on the default network then recompute
    // the whole pair.
    val networkStatus by produceState(networkState(context), context) {
        // The producer is keyed on the context, so a new context re-registers the callback.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Any change of availability or capabilities recomputes the pair rather than reading only
        // the changed network.
        val callback = object : ConnectivityManager.NetworkCallback() {
            // A new default network recomputes the state.
            override fun onAvailable(network: Network) { value = networkState(context) }
            // A lost network recomputes the state too.
            override fun onLost(network: Network) { value = networkState(context) }
            // A capability change, such as gaining internet, recomputes the state.
            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) { value = networkState(context) }
        }
        // The callback follows the system's default network only.
        manager?.registerDefaultNetworkCallback(callback)
        // Unregisters when the composition leaves or the key changes, so no callback outlives the
        // screen.
        awaitDispose { manager?.unregisterNetworkCallback(callback) }
    }
    // The pair is split into availability and type for the layouts.
    val (isNetworkAvailable, networkType) = networkStatus
    // The share of installed plugins loaded at startup; null when none is loading.
    val pluginLoadProgress = remember { mutableStateOf<Float?>(null) }
    // Runs once per composition of OperitApp; both jobs below run in parallel on the IO
    // dispatcher.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // Plugin loading runs off the main thread.
        launch(kotlinx.coroutines.Dispatchers.IO) {
            // The MCP repository is a singleton fetched from the context.
            val mcpRepository = com.ai.assistance.operit.data.mcp.MCPRepository.getInstance(context)
            // This runs to completion before the installed ids are read below.
            SyncInstalledStatusBlock(mcpRepository)(this)
            // The installed servers' tools become callable by the AI under "plugin:tool".
            val pluginIds = mcpRepository.installedPluginIds.value
            // The bar appears only when there is something to load.
            if (pluginIds.isNotEmpty()) pluginLoadProgress.value = 0f
            // One plugin's failure is logged and skipped, and progress still advances, so the bar
            // always reaches 1. With 4 plugins it reads 0.25, 0.5, 0.75 and 1.
            pluginIds.forEachIndexed { index, pluginId ->
                runCatching { mcpRepository.registerTools(pluginId, com.ai.assistance.operit.core.tools.AIToolHandler.getInstance(context)) }
                    .onFailure { Log.e("OperitApp", "Failed to register tools of plugin $pluginId", it) }
                // Progress is (index + 1) / count, so the last plugin gives exactly 1.
                pluginLoadProgress.value = (index + 1f) / pluginIds.size
            }
            // Null removes the bar once the loop ends.
            pluginLoadProgress.value = null
        }
        // Runs beside the plugin loading; any failure is swallowed.
        launch(kotlinx.coroutines.Dispatchers.IO) { runCatching { refreshPluginDenylist(com.ai.assistance.operit.data.security.PluginDenylistRepository.getInstance(context)) } }
    }

    // The current screen is read as state, so any change recomposes the layouts.
    val currentScreen by routerState.currentScreen
    // The drawer highlight is read as state too.
    val selectedItem by routerState.selectedItem
    // Read again on every recomposition; the unremembered handlers below capture it fresh.
    val currentRouteEntry = routerState.currentRouteEntry
    // Decides whether the system back press is intercepted.
    val canGoBack = routerState.canGoBack

    // Remembered once, since every state it captures is itself remembered.
    val onGoBack = remember {
        GoBackAction(
            routerState, isNavigatingBack, navigationTransitionSource, scope,
            routeBackGuardRegistry, isRouteTransitionInProgress, queuedRouteTransition
        )
    }
    // Each returned lambda routes through the back guard and the transition queue with a fixed
    // source.
    fun navigateFrom(source: NavigationTransitionSource): (Screen) -> Unit = { screen: Screen ->
        operitAppNavigateToScreen(
            screen, source, routerState, isNavigatingBack,
            navigationTransitionSource, scope, routeBackGuardRegistry, isRouteTransitionInProgress, queuedRouteTransition
        )
    }
    // Screen-to-screen navigation pushes on the stack.
    val onScreenChange = remember { navigateFrom(NavigationTransitionSource.SCREEN) }
    // Drawer items restart the stack.
    val onDrawerItemSelected = remember { navigateFrom(NavigationTransitionSource.DRAWER) }
    // The package manager is created once with the tool handler.
    val packageManager = remember { PackageManager.getInstance(context, AIToolHandler.getInstance(context)) }
    // Not remembered, so it is rebuilt on each recomposition with the current route entry.
    val onNavigationEntrySelected = NavigationEntryHandler(
        scope, currentRouteEntry, packageManager, routerState, isNavigatingBack, navigationTransitionSource,
        routeBackGuardRegistry, isRouteTransitionInProgress, queuedRouteTransition
    )
    // Also rebuilt on each recomposition with the current route entry.
    val navigateToTokenConfig = TokenConfigNavigation(
        currentRouteEntry, routerState, navigationModel, isNavigatingBack, navigationTransitionSource,
        scope, routeBackGuardRegistry, isRouteTransitionInProgress, queuedRouteTransition
    )

    // The display preferences manager is fetched once.
    val displayPreferences = remember { com.ai.assistance.operit.data.preferences.DisplayPreferencesManager.getInstance(context) }
    // Defaults to false until the preference is read.
    val showFpsCounter by displayPreferences.showFpsCounter.collectAsState(initial = false)
    // Defaults to true until the preference is read.
    val enableNavigationAnimation by displayPreferences.enableNavigationAnimation.collectAsState(initial = true)
    // The drawer's plugin section: the UI modules of the enabled tool packages, read again when
    // the drawer opens or the screen changes (a package may have been enabled meanwhile).
    val pluginSidebarEntries by produceState(emptyList<NavigationEntrySpec>(), drawerState.targetValue, currentScreen) {
        // The list is read on the IO dispatcher; a failure gives an empty list, not a crash.
        value = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            // Only modules of kind "compose_dsl" are listed.
            runCatching { packageManager.getToolPkgToolboxUiModules("compose_dsl", context) }.getOrDefault(emptyList()).map {
                // The id is the key of the same screen type and fields that
                // operitAppNavigateToNavigationEntry opens for this entry.
                NavigationEntrySpec(Screen.ToolPkgComposeDsl(it.containerPackageName, it.moduleId, it.title).key, it.title, it.containerPackageName, it.moduleId)
            }
        }
    }

    // Enabled only when the stack can pop; otherwise the system back press passes on to the
    // activity.
    BackHandler(enabled = canGoBack) { onGoBack() }

    // Everything inside can set the top bar actions through the provider.
    CompositionLocalProviderTopBar(topBarActions) {
        // The layout is chosen from the available width.
        BoxWithConstraints {
            // Keys of every screen still in the back stack, recomputed on each recomposition.
            val aliveScreenKeys = routerState.backStack.map { it.key }.toSet()
            // A width of 600 dp or more gives the tablet layout, and anything narrower the phone
            // layout.
            if (maxWidth >= 600.dp) {
                // The tablet layout also gets the sidebar state and its toggle, plus expanded and
                // collapsed sidebar widths.
                TabletLayout(
                    currentRouteEntry = currentRouteEntry,
                    currentScreen = currentScreen,
                    selectedItem = selectedItem,
                    isTabletSidebarExpanded = isTabletSidebarExpanded.value,
                    isLoading = false,
                    navItems = drawerNavItems,
                    pluginSidebarEntries = pluginSidebarEntries,
                    selectedRouteId = currentRouteEntry.key,
                    isNetworkAvailable = isNetworkAvailable,
                    networkType = networkType,
                    navController = navController,
                    scope = scope,
                    drawerState = drawerState,
                    showFpsCounter = showFpsCounter,
                    enableNavigationAnimation = enableNavigationAnimation,
                    navigationTransitionSource = navigationTransitionSource.value,
                    tabletSidebarWidth = 280.dp,
                    collapsedTabletSidebarWidth = 72.dp,
                    onScreenChange = onScreenChange,
                    onDrawerItemSelected = onDrawerItemSelected,
                    onNavigationEntrySelected = onNavigationEntrySelected,
                    navigateToTokenConfig = navigateToTokenConfig,
                    canGoBack = canGoBack,
                    onGoBack = onGoBack,
                    isNavigatingBack = isNavigatingBack.value,
                    onToggleSidebar = SidebarToggleAction(isTabletSidebarExpanded),
                    topBarActions = { TopBarActionsTabletSlot(topBarActions)(this) },
                    aliveScreenKeys = aliveScreenKeys
                )
            } else {
                // The phone layout gets the same routing callbacks, with a drawer 280 dp wide
                // instead of a sidebar.
                PhoneLayout(
                    currentRouteEntry = currentRouteEntry,
                    currentScreen = currentScreen,
                    selectedItem = selectedItem,
                    isLoading = false,
                    navItems = drawerNavItems,
                    pluginSidebarEntries = pluginSidebarEntries,
                    selectedRouteId = currentRouteEntry.key,
                    isNetworkAvailable = isNetworkAvailable,
                    networkType = networkType,
                    drawerWidth = 280.dp,
                    navController = navController,
                    scope = scope,
                    drawerState = drawerState,
                    showFpsCounter = showFpsCounter,
                    enableNavigationAnimation = enableNavigationAnimation,
                    navigationTransitionSource = navigationTransitionSource.value,
                    onScreenChange = onScreenChange,
                    onDrawerItemSelected = onDrawerItemSelected,
                    onNavigationEntrySelected = onNavigationEntrySelected,
                    navigateToTokenConfig = navigateToTokenConfig,
                    canGoBack = canGoBack,
                    onGoBack = onGoBack,
                    isNavigatingBack = isNavigatingBack.value,
                    topBarActions = { TopBarActionsPhoneSlot(topBarActions)(this) },
                    aliveScreenKeys = aliveScreenKeys
                )
            }
            // Drawn after the layout inside the box, so the bar lies over the layout while plugins
            // load.
            pluginLoadProgress.value?.let { SmoothLinearProgressIndicator(it, Modifier.testTag("startup_progress"), height = 3.dp) }
        }
    }
}

/** Lets screens set the top bar's actions through [LocalTopBarActions]. */
@Composable
private fun CompositionLocalProviderTopBar(
    topBarActions: MutableState<@Composable RowScope.() -> Unit>,
    content: @Composable () -> Unit
) {
    // Screens receive a setter that stores their actions in topBarActions, and the layouts read
    // that state back through their slots.
    androidx.compose.runtime.CompositionLocalProvider(
        LocalTopBarActions provides { actions -> topBarActions.value = actions },
        content = content
    )
}
