/*
 * Lays out the phone screen as two stacked layers: the app content and a navigation drawer that
 * slides in from the left, both driven by one animated drawer progress value from 0 to 1. The
 * progress follows `drawerState.targetValue`. Each frame, the content's offset, scale, tilt,
 * corners and shadow, and the drawer's offset, scale, alpha and elevation, are derived from it. A
 * horizontal and a vertical draggable share local offset state so that mostly-horizontal swipes
 * open or close the drawer. A transparent tap catcher closes the drawer when it is open.
 */
package com.ai.assistance.operit.ui.main.layout

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import com.ai.assistance.operit.ui.common.NavItem
import com.ai.assistance.operit.ui.main.NavigationTransitionSource
import com.ai.assistance.operit.ui.main.TopBarTitleContent
import com.ai.assistance.operit.ui.main.components.AppContent
import com.ai.assistance.operit.ui.main.components.DrawerContent
import com.ai.assistance.operit.ui.main.components.rememberNavigationDrawerAppearance
import com.ai.assistance.operit.ui.main.navigation.NavigationEntrySpec
import com.ai.assistance.operit.ui.main.navigation.RouteEntry
import com.ai.assistance.operit.ui.main.screens.GestureStateHolder
import com.ai.assistance.operit.ui.main.screens.Screen
import com.ai.assistance.operit.ui.theme.waterGlass
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Most parameters are passed straight through to `AppContent` or `DrawerContent`. `drawerWidth`
 * sets the drawer's size, the content's shift and the width of the tap-free area. `drawerState` is
 * both read for the animation and opened or closed here via `scope`.
 */
@Composable
fun PhoneLayout(
    currentRouteEntry: RouteEntry,
    currentScreen: Screen,
    selectedItem: NavItem?,
    isLoading: Boolean,
    navItems: List<NavItem>,
    pluginSidebarEntries: List<NavigationEntrySpec>,
    selectedRouteId: String,
    isNetworkAvailable: Boolean,
    networkType: String,
    drawerWidth: Dp,
    navController: NavController,
    scope: CoroutineScope,
    drawerState: DrawerState,
    showFpsCounter: Boolean,
    enableNavigationAnimation: Boolean,
    navigationTransitionSource: NavigationTransitionSource,
    onScreenChange: (Screen) -> Unit,
    onDrawerItemSelected: (Screen) -> Unit,
    onNavigationEntrySelected: (NavigationEntrySpec) -> Unit,
    // Token configuration navigation callback
    navigateToTokenConfig: () -> Unit,
    // Global back navigation
    canGoBack: Boolean,
    onGoBack: () -> Unit,
    isNavigatingBack: Boolean = false,
    topBarActions: @Composable (RowScope.() -> Unit)? = {},
    topBarTitleContent: TopBarTitleContent? = null,
    aliveScreenKeys: Set<String>
) {
    // Animate drawer progress between 0 and 1 following the drawer target state
    val transition = updateTransition(drawerState.targetValue, label = "drawer_transition")

    // Get system status bar height
    val statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    
    // Because the transition is keyed on the target value rather than the current one, the
    // animation starts as soon as `open()` or `close()` is requested. It does not wait for the
    // drawer state to settle.
    val drawerProgress by transition.animateFloat(
        transitionSpec = {
            if (targetState == DrawerValue.Open) {
                // Slightly bouncy spring when opening
                spring(
                    dampingRatio = 0.75f,
                    stiffness = 1000f
                )
            } else {
                // Critically damped spring when closing
                spring(
                    dampingRatio = 1.0f,
                    stiffness = 1000f
                )
            }
        },
        label = "drawerProgress"
    ) { state ->
        if (state == DrawerValue.Open) 1f else 0f
    }
    
    // Shared gesture handling between drawer and content
    val isDrawerOpen = drawerState.currentValue == DrawerValue.Open || drawerState.targetValue == DrawerValue.Open
    
    // Calculate animation values based on drawer progress
    // Main content shift to the right
    val contentOffset = if (enableNavigationAnimation) drawerWidth * (drawerProgress * 0.82f) else drawerWidth * (drawerProgress)
    // With animation enabled, the content is pushed right by 82% of the drawer width. For example,
    // with a 280dp drawer at progress 0.5, the offset is 280 × 0.41 = 114.8dp. Without animation
    // the content moves the full drawer width, so the drawer never overlaps it.
    val contentTranslationY = if (enableNavigationAnimation) 12.dp * drawerProgress else 0.dp
    // At full progress the content shrinks to 0.92 of its size. At progress 0.5 it is 0.96.
    val contentScale = if (enableNavigationAnimation) 1f - (drawerProgress * 0.08f) else 1f
    // A negative Y rotation tilts the content in 3D about its left edge (see the transform origin
    // below), reaching 7 degrees when fully open.
    val contentRotationY = if (enableNavigationAnimation) -7f * drawerProgress else 0f
    val contentCornerPadding = if (enableNavigationAnimation) 24.dp * drawerProgress else 0.dp
    val contentShadowElevation = if (enableNavigationAnimation) 18.dp * drawerProgress else 0.dp
    
    // Drawer content shift - enters from left, completely off-screen to fully visible
    val drawerOffset = -drawerWidth * (1f - drawerProgress)
    // Elevation still grows to 3dp without animation, so the drawer keeps a light shadow over the
    // content.
    val drawerElevation = if (enableNavigationAnimation) 16.dp * drawerProgress else 3.dp * drawerProgress
    
    // Slight scale effect for drawer - starts smaller, grows to normal size
    val drawerScale = if (enableNavigationAnimation) 0.92f + (drawerProgress * 0.08f) else 1f
    
    // Slight alpha effect for drawer - starts more transparent, fades to opaque
    val drawerAlpha = if (enableNavigationAnimation) 0.72f + (drawerProgress * 0.28f) else 0.8f + (drawerProgress * 0.2f)

    // Track horizontal and vertical drag offset for swipe gesture
    val dragOffset = remember { mutableStateOf(0f) }
    // Only the vertical draggable adds to this value. It is used as a reference so that a
    // mostly-vertical gesture does not open the drawer, and it is reset only by the horizontal
    // drag callbacks or after an open or close.
    val verticalDragOffset = remember { mutableStateOf(0f) }

    // The appearance decides below whether the drawer uses the `waterGlass` surface or a plain
    // colored `Surface`.
    val drawerAppearance = rememberNavigationDrawerAppearance()
    // Only the right-hand corners are rounded, because the drawer's left side sits against the
    // screen edge.
    val edgeShape = MaterialTheme.shapes.medium.copy(
        topStart = CornerSize(0.dp),
        bottomStart = CornerSize(0.dp),
        topEnd = CornerSize(16.dp),
        bottomEnd = CornerSize(16.dp)
    )

    // 统一的手势处理修饰符
    val gestureModifier = Modifier
        .fillMaxSize()
        .draggable(
            state = rememberDraggableState { delta ->
                // 检查是否由聊天界面消费手势
                val consumed = GestureStateHolder.isChatScreenGestureConsumed()
                // When the chat screen has claimed the gesture, deltas are ignored entirely and
                // `dragOffset` does not accumulate.
                if (!consumed) {
                    // Deltas are summed, so a swipe counts by its total travel since the drag
                    // began. For example, three moves of 15px reach 45px and cross the 40px
                    // threshold.
                    dragOffset.value += delta
                    // Horizontal swipe right opens the drawer when horizontal movement exceeds vertical movement
                    if (!isDrawerOpen && dragOffset.value > 40f && abs(dragOffset.value) > abs(verticalDragOffset.value)) {
                        // `open()` suspends until the drawer animation ends, so the offsets are
                        // cleared only after the drawer is open.
                        scope.launch {
                            drawerState.open()
                            dragOffset.value = 0f
                            verticalDragOffset.value = 0f
                        }
                    }
                    // Close drawer on horizontal swipe left when drawer is open
                    if (isDrawerOpen && dragOffset.value < -40f) {
                        // Because `isDrawerOpen` also counts a drawer whose target is Open, a
                        // leftward swipe can close a drawer that is still animating open.
                        scope.launch {
                            drawerState.close()
                            dragOffset.value = 0f
                            verticalDragOffset.value = 0f
                        }
                    }
                }
            },
            orientation = Orientation.Horizontal,
            onDragStarted = { dragOffset.value = 0f; verticalDragOffset.value = 0f },
            onDragStopped = { dragOffset.value = 0f; verticalDragOffset.value = 0f }
        )
        .draggable(
            state = rememberDraggableState { delta ->
                // 记录垂直拖动偏移，供水平拖拽手势参考
                verticalDragOffset.value += delta
            },
            orientation = Orientation.Vertical,
            onDragStarted = { /* 不做处理 */ },
            onDragStopped = { /* 不做处理 */ }
        )

    // `gestureModifier` is on the outer box, so swipes are detected anywhere over the content, the
    // drawer or the tap catcher.
    Box(
        modifier = gestureModifier
    ) {
        // Main content layer
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // Content is drawn with `zIndex` 1, below the tap catcher (1.5) and the drawer
                    // (2).
                    translationX = contentOffset.toPx()
                    translationY = contentTranslationY.toPx()
                    scaleX = contentScale
                    scaleY = contentScale
                    rotationY = contentRotationY
                    // The pivot at the left edge, half way down, keeps the content's left side
                    // anchored. Scaling and rotation therefore pull the right side in, not both
                    // sides.
                    transformOrigin = TransformOrigin(0f, 0.5f)
                }
                .zIndex(1f),
            shape = RoundedCornerShape(contentCornerPadding),
            color = Color.Transparent,
            shadowElevation = contentShadowElevation
        ) {
            // The content always gets the un-modified `drawerState` and `scope`. The visual
            // transform is applied outside it by the surrounding `Surface`.
            AppContent(
                currentRouteEntry,
                currentScreen,
                selectedItem,
                false,
                false,
                isLoading,
                navController,
                scope,
                drawerState,
                showFpsCounter,
                enableNavigationAnimation,
                navigationTransitionSource,
                onScreenChange,
                {},
                navigateToTokenConfig,
                canGoBack = canGoBack,
                onGoBack = onGoBack,
                isNavigatingBack = isNavigatingBack,
                topBarActions = topBarActions,
                topBarTitleContent = topBarTitleContent,
                aliveScreenKeys = aliveScreenKeys
            )
        }

        // Drawer content layer
        Surface(
            modifier = Modifier
                .width(drawerWidth)
                .padding(top = statusBarHeight)
                .fillMaxHeight()
                .graphicsLayer {
                    // `drawerOffset` is −`drawerWidth` at progress 0 and 0 at progress 1. At 0.5 a
                    // 280dp drawer sits 140dp off-screen.
                    translationX = drawerOffset.toPx()
                    scaleX = drawerScale
                    scaleY = drawerScale
                    // Alpha ranges from 0.72 to 1 with animation, or from 0.8 to 1 without it, so
                    // the drawer is never fully transparent even when closed.
                    alpha = drawerAlpha
                    // Scaling about the left-middle point makes the drawer grow outward from the
                    // screen edge.
                    transformOrigin = TransformOrigin(0f, 0.5f)
                }
                .waterGlass(
                    enabled = drawerAppearance.useWaterGlassSurface,
                    shape = edgeShape,
                    containerColor = drawerAppearance.backgroundColor,
                    elevation = drawerElevation,
                    borderWidth = 0.7.dp,
                    borderAlpha = if (enableNavigationAnimation) 0.07f else 0.04f
                )
                .zIndex(2f),
            shape = edgeShape,
            color = if (drawerAppearance.useWaterGlassSurface) Color.Transparent else drawerAppearance.backgroundColor,
            shadowElevation = if (drawerAppearance.useWaterGlassSurface) 0.dp else drawerElevation
        ) {
            // The top padding for the status bar is already applied on the surrounding `Surface`,
            // so 0dp is passed here to avoid adding the inset twice.
            DrawerContent(
                drawerItems = navItems,
                pluginEntries = pluginSidebarEntries,
                selectedItem = selectedItem,
                selectedPluginRouteId = selectedRouteId,
                isNetworkAvailable = isNetworkAvailable,
                networkType = networkType,
                appearance = drawerAppearance,
                statusBarHeight = 0.dp,
                scope = scope,
                drawerState = drawerState,
                onItemSelected = onDrawerItemSelected,
                onPluginEntrySelected = onNavigationEntrySelected
            )
        }
        
        // Transparent touch catcher when drawer is open, closes the drawer on taps outside it
        if (isDrawerOpen) {
            // The catcher is only composed while `isDrawerOpen` is true. Its `zIndex` of 1.5 puts
            // it above the content but below the drawer, so taps on the content close the drawer
            // instead of reaching the app.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(1.5f)
            ) {
                // Create a transparent overlay that covers everything except the drawer
                val interactionSource = remember { MutableInteractionSource() }
                // With a start padding equal to `drawerWidth`, the clickable area begins where the
                // drawer ends. The drawer also sits above it in z-order, so the drawer's own items
                // stay tappable.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = drawerWidth) // Only block touches outside the drawer
                        .background(Color.Transparent)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) {
                            // Close the drawer when clicking on the scrim
                            scope.launch { drawerState.close() }
                        }
                )
            }
        }
    }
}
