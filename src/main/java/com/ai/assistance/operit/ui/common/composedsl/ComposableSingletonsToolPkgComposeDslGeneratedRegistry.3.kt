/*
 * Binds eleven DSL node type names to composable renderers so a node of that type can be drawn.
 * Each private holder is a lambda with one shared signature (the node, an action callback, a node
 * path string and a composable modifier resolver), and it passes all four arguments unchanged to
 * its matching render function. The map at the end collects the holders under their type-name
 * keys. Because every holder has the same function type, the map can use one value type and any
 * node can be dispatched the same way.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslNode

// Private composable lambda holders. Each holder forwards a ToolPkgComposeDslNode with its
// action handler, node path and modifier resolver to one of the node renderers in
// ToolPkgComposeDslGeneratedRenderers.
private val dismissibleDrawerSheetNodeRenderer: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver -> renderDismissibleDrawerSheetNode(node, onAction, nodePath, modifierResolver) }

/**
 * The key "DismissibleNavigationDrawer" in the map below selects this holder; lookups on a mapOf
 * result are exact and case-sensitive, so the node's type string must match it character for
 * character.
 */
private val dismissibleNavigationDrawerNodeRenderer: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver -> renderDismissibleNavigationDrawerNode(node, onAction, nodePath, modifierResolver) }

/**
 * Divider takes the same four arguments as the other holders, whether or not its renderer uses
 * them; sharing one signature is what lets all of them be stored as the same map value type.
 */
private val dividerNodeRenderer: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver -> renderDividerNode(node, onAction, nodePath, modifierResolver) }

/**
 * Arguments are forwarded in the order they arrive, and nodePath is the only String parameter, so
 * it cannot be passed in the wrong slot without a type error.
 */
private val dropdownMenuNodeRenderer: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver -> renderDropdownMenuNode(node, onAction, nodePath, modifierResolver) }

private val elevatedAssistChipNodeRenderer: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver -> renderElevatedAssistChipNode(node, onAction, nodePath, modifierResolver) }

/**
 * As a top-level val, this lambda is created once when the file's properties are initialized, so
 * every lookup of "ElevatedButton" returns the same instance.
 */
private val elevatedButtonNodeRenderer3: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver -> renderElevatedButtonNode(node, onAction, nodePath, modifierResolver) }

private val elevatedCardNodeRenderer: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver -> renderElevatedCardNode(node, onAction, nodePath, modifierResolver) }

private val elevatedFilterChipNodeRenderer: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver -> renderElevatedFilterChipNode(node, onAction, nodePath, modifierResolver) }

private val elevatedSuggestionChipNodeRenderer: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver -> renderElevatedSuggestionChipNode(node, onAction, nodePath, modifierResolver) }

/**
 * If a render function's parameter list changes, only its holder's body needs updating; the key
 * and the map entry can stay as they are.
 */
private val extendedFloatingActionButtonNodeRenderer3: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver -> renderExtendedFloatingActionButtonNode(node, onAction, nodePath, modifierResolver) }

/**
 * Top-level properties in one file are initialized in declaration order, so every holder must
 * appear above the map; declared below it, the holder would still be null when mapOf reads it.
 */
private val filledIconButtonNodeRenderer: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver -> renderFilledIconButtonNode(node, onAction, nodePath, modifierResolver) }

/** This file's bindings, for the registry map in ToolPkgComposeDslGeneratedRegistry.kt. */
internal val composableSingletonsRegistryEntries3: Map<String, ToolPkgComposeDslNodeRenderer> = mapOf(
    "DismissibleDrawerSheet" to dismissibleDrawerSheetNodeRenderer,
    "DismissibleNavigationDrawer" to dismissibleNavigationDrawerNodeRenderer,
    "Divider" to dividerNodeRenderer,
    "DropdownMenu" to dropdownMenuNodeRenderer,
    "ElevatedAssistChip" to elevatedAssistChipNodeRenderer,
    "ElevatedButton" to elevatedButtonNodeRenderer3,
    "ElevatedCard" to elevatedCardNodeRenderer,
    "ElevatedFilterChip" to elevatedFilterChipNodeRenderer,
    "ElevatedSuggestionChip" to elevatedSuggestionChipNodeRenderer,
    "ExtendedFloatingActionButton" to extendedFloatingActionButtonNodeRenderer3,
    "FilledIconButton" to filledIconButtonNodeRenderer,
)
