/*
 * Maps eleven component names, such as "ListItem" and "NavigationRail", to composable renderers
 * for tool-package DSL nodes. Each renderer is a private top-level lambda that passes its node,
 * action callback, node path and modifier resolver unchanged, in the same order, to the matching
 * render function. The map at the end pairs each name with its lambda.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslNode

/**
 * As a top-level val, this lambda is created once when the file is initialized, and that same
 * object goes into the map. The third argument is the node path string. The fourth is a composable
 * that turns a base Modifier plus a property map into a Modifier.
 */
private val listItemNode: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderListItemNode(node, onAction, nodePath, modifierResolver)
    }

/**
 * The outlined button, card and icon button entries forward the same four arguments and differ
 * only in the render function they call.
 */
private val outlinedButtonNode: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderOutlinedButtonNode(node, onAction, nodePath, modifierResolver)
    }

private val outlinedCardNode: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderOutlinedCardNode(node, onAction, nodePath, modifierResolver)
    }

private val outlinedIconButtonNode: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderOutlinedIconButtonNode(node, onAction, nodePath, modifierResolver)
    }

/**
 * These entries add no logic of their own, so any change to how these nodes draw or handle actions
 * belongs in the called render function.
 */
private val modalDrawerSheetNode: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderModalDrawerSheetNode(node, onAction, nodePath, modifierResolver)
    }

private val navigationBarNode: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderNavigationBarNode(node, onAction, nodePath, modifierResolver)
    }

/**
 * Arguments are passed by position, so their order must match the render function's parameter
 * order.
 */
private val navigationDrawerItemNode: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderNavigationDrawerItemNode(node, onAction, nodePath, modifierResolver)
    }

private val navigationRailNode: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderNavigationRailNode(node, onAction, nodePath, modifierResolver)
    }

private val navigationRailItemNode: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderNavigationRailItemNode(node, onAction, nodePath, modifierResolver)
    }

/**
 * A new component needs both a lambda like these and a map key. That key must match the component
 * name exactly, because string keys compare case-sensitively.
 */
private val modalNavigationDrawerNode: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderModalNavigationDrawerNode(node, onAction, nodePath, modifierResolver)
    }

private val modalWideNavigationRailNode: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderModalWideNavigationRailNode(node, onAction, nodePath, modifierResolver)
    }

/** This file's bindings, for the registry map in ToolPkgComposeDslGeneratedRegistry.kt. */
internal val composableSingletonsRegistryEntries4: Map<String, ToolPkgComposeDslNodeRenderer> = mapOf(
    "ListItem" to listItemNode,
    "OutlinedButton" to outlinedButtonNode,
    "OutlinedCard" to outlinedCardNode,
    "OutlinedIconButton" to outlinedIconButtonNode,
    "ModalDrawerSheet" to modalDrawerSheetNode,
    "NavigationBar" to navigationBarNode,
    "NavigationDrawerItem" to navigationDrawerItemNode,
    "NavigationRail" to navigationRailNode,
    "NavigationRailItem" to navigationRailItemNode,
    "ModalNavigationDrawer" to modalNavigationDrawerNode,
    "ModalWideNavigationRail" to modalWideNavigationRailNode,
)
