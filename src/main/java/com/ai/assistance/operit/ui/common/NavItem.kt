/*
 * Defines the fixed set of navigation-drawer entries as singleton objects of a sealed class. Each
 * entry pairs a route string with a string resource id for its title and a Material icon. Because
 * the class is sealed and every entry is an object, code can match on NavItem exhaustively and
 * compare items by identity.
 */
package com.ai.assistance.operit.ui.common

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector
import com.ai.assistance.operit.R

/** An item of the navigation drawer: its route, its title and its icon. */
sealed class NavItem(val route: String, @StringRes val titleResId: Int, val icon: ImageVector) {
    /**
     * Each object is created once, so its route, title id and icon are shared by every place that
     * refers to it.
     */
    object AiChat : NavItem("ai_chat", R.string.ai_chat, Icons.Default.Chat)
    object MemoryBase : NavItem("memory_base", R.string.nav_memory, Icons.Default.Psychology)
    object Packages : NavItem("packages", R.string.nav_packages, Icons.Default.Extension)
    object Workflow : NavItem("workflow", R.string.nav_workflow, Icons.Default.AccountTree)
    object Toolbox : NavItem("toolbox", R.string.nav_toolbox, Icons.Default.Build)
    object AssistantConfig : NavItem("assistant_config", R.string.assistant_config_title, Icons.Default.Face)
    object TokenStatistics : NavItem("token_statistics", R.string.nav_token_statistics, Icons.Default.Analytics)
    /**
     * The route names Shizuku commands but the title is the permissions string; the two are
     * separate values, so changing one leaves the other as it is.
     */
    object ShizukuCommands : NavItem("shizuku_commands", R.string.nav_permissions, Icons.Default.Security)
    object Settings : NavItem("settings", R.string.nav_settings, Icons.Default.Settings)
    object About : NavItem("about", R.string.about, Icons.Default.Info)
}
