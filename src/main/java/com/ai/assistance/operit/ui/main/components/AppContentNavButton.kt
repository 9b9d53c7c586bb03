/*
 * Renders the app bar's leading icon button, whose click action, icon and spoken label are all
 * chosen from the constructor values with the same precedence. Back navigation wins whenever
 * canGoBack is true; otherwise the tablet layout toggles the sidebar and the phone layout opens
 * the drawer. The three conditional chains in the click handler, the icon and the content
 * description must stay in step, or the icon would advertise an action the tap does not perform.
 * All inputs are read-only values captured at construction, so the button shows whatever state it
 * was built with.
 */
package com.ai.assistance.operit.ui.main.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Classes in this file:
// - AppContentNavButton
internal class AppContentNavButton(
    private val canGoBack: Boolean,
    private val onGoBack: Function0<Unit>,
    private val useTabletLayout: Boolean,
    private val onToggleSidebar: Function0<Unit>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val isTabletSidebarExpanded: Boolean,
    private val appBarContentColor: Color
) {
    @Composable
    operator fun invoke() {
        // A tap resolves to exactly one of three actions: back, sidebar toggle, or drawer open.
        IconButton(
                        onClick = {
                            if (canGoBack) {
                                // Back takes priority even on tablets, so the sidebar cannot be
                                // toggled from here while a back target exists.
                                onGoBack()
                            } else if (useTabletLayout) {
                                onToggleSidebar()
                            } else {
                                // DrawerState.open is a suspending, animated call, so it is
                                // launched in the supplied scope rather than run inside the click
                                // lambda.
                                scope.launch { drawerState.open() }
                            }
                        }
                ) {
                    // The icon mirrors the click precedence, so canGoBack always shows the back
                    // arrow.
                    Icon(
                            imageVector =
                                    if (canGoBack) Icons.Default.ArrowBack
                                    else
                                            if (useTabletLayout) {
                                                // On tablets an expanded sidebar shows a left
                                                // chevron to signal collapse; a collapsed one shows
                                                // the same menu icon as the phone layout.
                                                if (isTabletSidebarExpanded) Icons.Filled.ChevronLeft
                                                else Icons.Default.Menu
                                            } else Icons.Default.Menu,
                            contentDescription =
                                    if (canGoBack) stringResource(R.string.app_content_navigate_back)
                                    else
                                            if (useTabletLayout) {
                                                // The accessibility label follows the icon,
                                                // describing collapse when expanded and expand when
                                                // collapsed.
                                                if (isTabletSidebarExpanded)
                                                        stringResource(
                                                                R.string.app_content_collapse_sidebar
                                                        )
                                                else
                                                        stringResource(
                                                                R.string.app_content_expand_sidebar
                                                        )
                                            } else stringResource(R.string.menu),
                            tint = appBarContentColor
                    )
                }
    }
}
