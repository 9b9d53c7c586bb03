/*
 * Draws the app's navigation in two forms: a full list with titles, counters, a permission badge,
 * a plugin section and a network line, and an icon-only rail. The full form loads the workflow
 * count, the active package count and the permission badge into local state through launched
 * effects and hands them to each DrawerRow. Rows are highlighted by comparing against selectedItem
 * or selectedPluginRouteId. Taps in the full form go through a coroutine so the drawer can close
 * first, while the rail calls the selection callbacks directly.
 */
package com.ai.assistance.operit.ui.main.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import com.ai.assistance.operit.core.tools.system.AndroidPermissionLevel
import com.ai.assistance.operit.data.preferences.AndroidPermissionPreferences
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.data.repository.WorkflowRepository
import com.ai.assistance.operit.ui.common.NavItem
import com.ai.assistance.operit.ui.main.navigation.NavigationEntrySpec
import com.ai.assistance.operit.ui.main.screens.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The navigation drawer (phone) and the expanded sidebar (tablet): app items, plugin entries, network state. */
@Composable
fun DrawerContent(
    drawerItems: List<NavItem>,
    pluginEntries: List<NavigationEntrySpec>,
    selectedItem: NavItem?,
    selectedPluginRouteId: String,
    isNetworkAvailable: Boolean,
    networkType: String,
    appearance: NavigationDrawerAppearance,
    scope: CoroutineScope,
    drawerState: DrawerState,
    onItemSelected: (Screen) -> Unit,
    onPluginEntrySelected: (NavigationEntrySpec) -> Unit,
    statusBarHeight: Dp = 0.dp
) {
    // On a phone the drawer closes before the screen changes; the tablet sidebar stays.
    val shouldCloseBeforeNavigate = drawerState.currentValue == DrawerValue.Open
    val context = LocalContext.current
    // Counts start at 0, which DrawerRow hides, so no number appears until the first load below
    // finishes.
    var workflowCount by remember { mutableIntStateOf(0) }
    var activePackageCount by remember { mutableIntStateOf(0) }
    // Read again whenever the workflows change and whenever the drawer opens (packages may have
    // been enabled or disabled meanwhile).
    val workflowsChanged by WorkflowRepository.workflowsChanged.collectAsState()
    // Keyed on both values: a change restarts the effect and cancels any load still running.
    // targetValue changes as the drawer starts to open or close, so the counts reload in both
    // cases, and each assignment recomposes the rows.
    LaunchedEffect(workflowsChanged, drawerState.targetValue) {
        workflowCount = countWorkflows(WorkflowRepository(context))
        activePackageCount = countActivePackages(PackageManager.getInstance(context, AIToolHandler.getInstance(context)))
    }
    // Only these two items get counters; any other item misses the map, falls back to 0 and so
    // shows no counter.
    val counts = mapOf(NavItem.Workflow to workflowCount, NavItem.Packages to activePackageCount)
    // Keying remember on context fetches the flow once rather than on every recomposition;
    // STANDARD is used until the flow emits its first value.
    val preferredPermissionLevel = remember(context) {
        AndroidPermissionPreferences.getInstance(context).preferredPermissionLevelFlow
    }.collectAsState(AndroidPermissionLevel.STANDARD)
    // Stays null until the effect below resolves the status, and null means no badge is drawn.
    var permissionBadgeResId by remember { mutableStateOf<Int?>(null) }
    // Re-resolves only when the preferred level changes, not on every recomposition.
    LaunchedEffect(preferredPermissionLevel.value) {
        permissionBadgeResId = sidebarPermissionStatusOf(context, preferredPermissionLevel).badgeTextResId
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = statusBarHeight, start = 12.dp, end = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        item {
            Text(
                text = stringResource(R.string.app_name),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = appearance.accentPrimary,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 20.dp)
            )
        }
        // Route keys must be unique within the list, because LazyColumn rejects duplicate keys.
        // takeIf gives the badge to the ShizukuCommands row only; every other row gets null.
        items(drawerItems, key = { it.route }) { item ->
            DrawerRow(
                icon = item.icon,
                title = stringResource(item.titleResId),
                selected = item == selectedItem,
                appearance = appearance,
                count = counts[item] ?: 0,
                badge = permissionBadgeResId?.takeIf { item == NavItem.ShizukuCommands }?.let { stringResource(it) }
            ) {
                // Launched in scope because closing the drawer suspends. shouldCloseBeforeNavigate
                // was read when this composition ran, not at the moment of the tap.
                scope.launch {
                    closeDrawerThenSelectScreen(shouldCloseBeforeNavigate, drawerState, onItemSelected, Screen.of(item))
                }
            }
        }
        // With no plugin entries, neither the section header nor any plugin row is drawn.
        if (pluginEntries.isNotEmpty()) {
            item {
                Text(
                    text = stringResource(R.string.nav_plugins),
                    style = MaterialTheme.typography.labelMedium,
                    color = appearance.secondaryText,
                    modifier = Modifier.padding(start = 12.dp, top = 16.dp, bottom = 4.dp)
                )
            }
            // Plugin rows get neither counter nor badge, and they are highlighted by routeId
            // rather than by NavItem.
            items(pluginEntries, key = { it.routeId }) { entry ->
                DrawerRow(
                    icon = Icons.Default.Extension,
                    title = entry.title,
                    selected = entry.routeId == selectedPluginRouteId,
                    appearance = appearance
                ) {
                    scope.launch {
                        closeDrawerThenSelectEntry(shouldCloseBeforeNavigate, drawerState, onPluginEntrySelected, entry)
                    }
                }
            }
        }
        // The network line comes last, after a 16dp gap; when connected, networkType fills the
        // format argument of the string.
        item {
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = if (isNetworkAvailable) stringResource(R.string.nav_network_connected, networkType)
                else stringResource(R.string.nav_network_unavailable),
                style = MaterialTheme.typography.bodySmall,
                color = appearance.secondaryText,
                modifier = Modifier.padding(12.dp)
            )
        }
    }
}

/** The collapsed tablet sidebar: icons only. */
@Composable
fun CollapsedDrawerContent(
    drawerItems: List<NavItem>,
    pluginEntries: List<NavigationEntrySpec>,
    selectedItem: NavItem?,
    selectedPluginRouteId: String,
    isNetworkAvailable: Boolean,
    appearance: NavigationDrawerAppearance,
    onItemSelected: (Screen) -> Unit,
    onPluginEntrySelected: (NavigationEntrySpec) -> Unit
) {
    // The rail keeps the full drawer's order but drops titles, the section header, counters and
    // the badge.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(drawerItems, key = { it.route }) { item ->
            CollapsedDrawerIcon(item.icon, stringResource(item.titleResId), item == selectedItem, appearance) {
                // The rail has no drawer state, so selection goes straight to the callback without
                // a coroutine.
                onItemSelected(Screen.of(item))
            }
        }
        items(pluginEntries, key = { it.routeId }) { entry ->
            CollapsedDrawerIcon(Icons.Default.Extension, entry.title, entry.routeId == selectedPluginRouteId, appearance) {
                onPluginEntrySelected(entry)
            }
        }
        // An 8dp dot takes the place of the network text: accent colour when online, secondary
        // text colour otherwise.
        item {
            Surface(
                modifier = Modifier.size(8.dp),
                shape = RoundedCornerShape(4.dp),
                color = if (isNetworkAvailable) appearance.accentPrimary else appearance.secondaryText
            ) {}
        }
    }
}

/**
 * One full-width row in which the whole surface takes the click, not just the title.
 */
@Composable
private fun DrawerRow(
    icon: ImageVector,
    title: String,
    selected: Boolean,
    appearance: NavigationDrawerAppearance,
    count: Int = 0,
    badge: String? = null,
    onClick: () -> Unit
) {
    // The border is drawn only in the liquid glass style; otherwise the row has only its fill,
    // which is transparent when not selected.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = if (selected) appearance.selectedSurface else Color.Transparent,
        border = if (appearance.useLiquidGlassButtons) BorderStroke(0.7.dp, appearance.rowBorder) else null
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No content description is given, because the title text beside the icon already
            // names the row.
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = if (selected) appearance.textOnSelected else appearance.accentSecondary
            )
            // weight(1f) takes the width that is left, which pushes counter and badge to the end;
            // a long title is cut to one line with an ellipsis.
            Text(
                text = title,
                color = if (selected) appearance.textOnSelected else MaterialTheme.colorScheme.onSurface,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 16.dp).weight(1f)
            )
            // A count of 0 or less draws nothing, which is how items outside the counts map stay
            // bare.
            if (count > 0) {
                Text(text = count.toString(), style = MaterialTheme.typography.labelMedium, color = appearance.accentPrimary)
            }
            // Counter and badge can both show, with the counter first.
            if (badge != null) {
                Text(text = badge, style = MaterialTheme.typography.labelSmall, color = appearance.secondaryText)
            }
        }
    }
}

/**
 * A fixed 48dp square. No text is shown, so the icon carries the title as its content description
 * for accessibility.
 */
@Composable
private fun CollapsedDrawerIcon(
    icon: ImageVector,
    description: String,
    selected: Boolean,
    appearance: NavigationDrawerAppearance,
    onClick: () -> Unit
) {
    Surface(
        modifier = Modifier.size(48.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = if (selected) appearance.selectedSurface else Color.Transparent
    ) {
        // The Column centres the icon inside the square.
        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                imageVector = icon,
                contentDescription = description,
                tint = if (selected) appearance.textOnSelected else appearance.accentSecondary
            )
        }
    }
}
