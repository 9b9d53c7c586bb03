/*
 * Lays out the tablet screen as a left navigation panel with the app content beside it, and
 * animates both when the sidebar is toggled. The caller's isTabletSidebarExpanded flag drives two
 * local states: one sets the panel and content widths, and the other chooses between the full and
 * the collapsed drawer content. The two change in a fixed order with delays, so wide content never
 * appears in a narrow panel. The content box is offset by the panel's animated width, so the two
 * stay side by side while they resize. Navigation callbacks pass straight through to the drawer
 * components and AppContent.
 */
package com.ai.assistance.operit.ui.main.layout

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DrawerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ai.assistance.operit.ui.common.NavItem
import com.ai.assistance.operit.ui.main.NavigationTransitionSource
import com.ai.assistance.operit.ui.main.TopBarTitleContent
import com.ai.assistance.operit.ui.main.components.AppContent
import com.ai.assistance.operit.ui.main.components.CollapsedDrawerContent
import com.ai.assistance.operit.ui.main.components.DrawerContent
import com.ai.assistance.operit.ui.main.components.rememberNavigationDrawerAppearance
import com.ai.assistance.operit.ui.main.navigation.NavigationEntrySpec
import com.ai.assistance.operit.ui.main.navigation.RouteEntry
import com.ai.assistance.operit.ui.main.screens.Screen
import com.ai.assistance.operit.ui.theme.waterGlass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

@Composable
fun TabletLayout(
    currentRouteEntry: RouteEntry,
    currentScreen: Screen,
    selectedItem: NavItem?,
    isTabletSidebarExpanded: Boolean,
    isLoading: Boolean,
    navItems: List<NavItem>,
    pluginSidebarEntries: List<NavigationEntrySpec>,
    selectedRouteId: String,
    isNetworkAvailable: Boolean,
    networkType: String,
    navController: NavController,
    scope: CoroutineScope,
    drawerState: DrawerState,
    showFpsCounter: Boolean,
    enableNavigationAnimation: Boolean,
    navigationTransitionSource: NavigationTransitionSource,
    tabletSidebarWidth: Dp,
    collapsedTabletSidebarWidth: Dp,
    onScreenChange: (Screen) -> Unit,
    onDrawerItemSelected: (Screen) -> Unit,
    onNavigationEntrySelected: (NavigationEntrySpec) -> Unit,
    onToggleSidebar: () -> Unit,
    navigateToTokenConfig: () -> Unit,
    canGoBack: Boolean,
    onGoBack: () -> Unit,
    isNavigatingBack: Boolean = false,
    topBarActions: @Composable RowScope.() -> Unit = {},
    topBarTitleContent: TopBarTitleContent? = null,
    aliveScreenKeys: Set<String>
) {
    val navigationDrawerAppearance = rememberNavigationDrawerAppearance()
    // Sets the target widths. It is seeded from the incoming flag, so the first composition starts
    // at the right width with no animation. The remember has no key, so later changes arrive only
    // through the LaunchedEffect below.
    var sidebarExpanded by remember { mutableStateOf(isTabletSidebarExpanded) }
    // Chooses the drawer content shown by the Crossfade. It is kept apart from sidebarExpanded so
    // that content can switch at a different moment than the width.
    var showExpandedItems by remember { mutableStateOf(isTabletSidebarExpanded) }
    val shouldExpand = isTabletSidebarExpanded

    // Expanding widens the sidebar first and then shows its content; collapsing fades the content out first.
    LaunchedEffect(shouldExpand) {
        // If the flag flips again during a delay, LaunchedEffect cancels this run and starts one
        // with the new value, so the remaining step of the old run never executes.
        if (shouldExpand) {
            sidebarExpanded = true
            // 280 ms matches the width tween, so the full drawer appears only once the panel has
            // reached its expanded width.
            delay(280)
            showExpandedItems = true
        } else {
            showExpandedItems = false
            // 160 ms matches the Crossfade duration, so the collapsed content has finished fading
            // in before the panel starts to shrink.
            delay(160)
            sidebarExpanded = false
        }
    }

    val sidebarWidth by animateDpAsState(
        targetValue = if (sidebarExpanded) tabletSidebarWidth else collapsedTabletSidebarWidth,
        animationSpec = tween(280),
        label = "sidebarWidth"
    )
    val configuration = LocalConfiguration.current
    val contentWidth by animateDpAsState(
        targetValue = if (sidebarExpanded) {
            // Both widths use the same 280 ms tween and start together, so at every frame the
            // panel width plus the content width stays at screen width plus 1 dp. For example,
            // with a 1280 dp screen and a 300 dp panel, the content is 981 dp and ends 1 dp past
            // the right edge.
            configuration.screenWidthDp.dp - tabletSidebarWidth + 1.dp
        } else {
            configuration.screenWidthDp.dp - collapsedTabletSidebarWidth + 1.dp
        },
        animationSpec = tween(durationMillis = 280),
        label = "contentWidth"
    )

    // The Box stacks its children. The panel's zIndex of 2 draws it, with its shadow, above the
    // content at zIndex 1.
    Box(modifier = Modifier.fillMaxSize()) {
        Surface(
            modifier = Modifier
                .width(sidebarWidth)
                .fillMaxHeight()
                .waterGlass(
                    navigationDrawerAppearance.useWaterGlassSurface,
                    MaterialTheme.shapes.medium,
                    navigationDrawerAppearance.backgroundColor,
                    4.dp,
                    0.7.dp,
                    0.04f
                )
                .zIndex(2f),
            color = if (navigationDrawerAppearance.useWaterGlassSurface) {
                Color.Transparent
            } else {
                navigationDrawerAppearance.backgroundColor
            },
            shadowElevation = if (navigationDrawerAppearance.useWaterGlassSurface) 0.dp else 4.dp
        ) {
            // Fades between the two drawer variants over 160 ms each time showExpandedItems
            // changes.
            Crossfade(
                targetState = showExpandedItems,
                animationSpec = tween(160),
                label = "sidebarContent"
            ) { isContentExpanded ->
                if (isContentExpanded) {
                    // Only the full drawer gets networkType, scope and drawerState. The collapsed
                    // variant receives the same items, selection and callbacks, but not these.
                    DrawerContent(
                        drawerItems = navItems,
                        pluginEntries = pluginSidebarEntries,
                        selectedItem = selectedItem,
                        selectedPluginRouteId = selectedRouteId,
                        isNetworkAvailable = isNetworkAvailable,
                        networkType = networkType,
                        appearance = navigationDrawerAppearance,
                        scope = scope,
                        drawerState = drawerState,
                        onItemSelected = onDrawerItemSelected,
                        onPluginEntrySelected = onNavigationEntrySelected
                    )
                } else {
                    CollapsedDrawerContent(
                        drawerItems = navItems,
                        pluginEntries = pluginSidebarEntries,
                        selectedItem = selectedItem,
                        selectedPluginRouteId = selectedRouteId,
                        isNetworkAvailable = isNetworkAvailable,
                        appearance = navigationDrawerAppearance,
                        onItemSelected = onDrawerItemSelected,
                        onPluginEntrySelected = onNavigationEntrySelected
                    )
                }
            }
        }

        Box(
            modifier = Modifier
                .width(contentWidth)
                .fillMaxHeight()
                .offset(x = sidebarWidth)
                .zIndex(1f)
        ) {
            // The bottom bar is always shown in this layout. Drawer selection goes through the
            // sidebar components above, so AppContent gets a callback that does nothing.
            AppContent(
                currentRouteEntry = currentRouteEntry,
                currentScreen = currentScreen,
                selectedItem = selectedItem,
                showBottomBar = true,
                isTabletSidebarExpanded = isTabletSidebarExpanded,
                isLoading = isLoading,
                navController = navController,
                scope = scope,
                drawerState = drawerState,
                showFpsCounter = showFpsCounter,
                enableNavigationAnimation = enableNavigationAnimation,
                navigationTransitionSource = navigationTransitionSource,
                onScreenChange = onScreenChange,
                onToggleSidebar = onToggleSidebar,
                onNavigateToTokenConfig = navigateToTokenConfig,
                onDrawerItemSelected = { _: Boolean -> },
                canGoBack = canGoBack,
                onGoBack = onGoBack,
                isNavigatingBack = isNavigatingBack,
                topBarActions = topBarActions,
                topBarTitleContent = topBarTitleContent,
                aliveScreenKeys = aliveScreenKeys
            )
        }
    }
}
