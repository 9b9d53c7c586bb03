/*
 * Builds one lookup table from a node-kind string to the function that draws that kind of
 * ToolPkgComposeDslNode. A caller fetches a renderer by kind and calls it with four values: the
 * node, an action callback taking a String and a payload, the node's path string, and a composable
 * modifier resolver. Each wrapper lambda here passes those four values, unchanged, to its
 * render*Node function. The table is built once, when the file is initialized, by merging maps
 * left to right with `+`. For any kind bound more than once, the binding merged last wins.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslNode

// Composable lambdas that each forward a ToolPkgComposeDslNode to its matching renderer.

private val shortNavigationBarNodeLambda:
    @Composable
    (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit = {
      node,
      onAction,
      nodePath,
      modifierResolver,
      ->
      renderShortNavigationBarNode(
          node = node,
          onAction = onAction,
          nodePath = nodePath,
          modifierResolver = modifierResolver,
      )
    }

/**
 * Passes the caller's nodePath on unchanged and adds no segment of its own, so any paths for this
 * item's children are built inside renderShortNavigationBarItemNode.
 */
private val shortNavigationBarItemNodeLambda:
    @Composable
    (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit = {
      node,
      onAction,
      nodePath,
      modifierResolver,
      ->
      renderShortNavigationBarItemNode(
          node = node,
          onAction = onAction,
          nodePath = nodePath,
          modifierResolver = modifierResolver,
      )
    }

/**
 * Keeping the lambda in a private top-level val means one object is created when the file is
 * initialized. Every lookup of "SmallFloatingActionButton" then returns that same instance, and no
 * new lambda is made each time a lookup runs.
 */
private val smallFloatingActionButtonNodeLambda:
    @Composable
    (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit = {
      node,
      onAction,
      nodePath,
      modifierResolver,
      ->
      renderSmallFloatingActionButtonNode(
          node = node,
          onAction = onAction,
          nodePath = nodePath,
          modifierResolver = modifierResolver,
      )
    }

/**
 * onAction reaches renderSnackbarNode as the same callback, not wrapped. An action the snackbar
 * reports therefore goes straight to the caller as its (String, Any?) pair.
 */
private val snackbarNodeLambda:
    @Composable
    (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit = {
      node,
      onAction,
      nodePath,
      modifierResolver,
      ->
      renderSnackbarNode(
          node = node,
          onAction = onAction,
          nodePath = nodePath,
          modifierResolver = modifierResolver,
      )
    }

private val suggestionChipNodeLambda:
    @Composable
    (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit = {
      node,
      onAction,
      nodePath,
      modifierResolver,
      ->
      renderSuggestionChipNode(
          node = node,
          onAction = onAction,
          nodePath = nodePath,
          modifierResolver = modifierResolver,
      )
    }

/**
 * Kinds are matched as exact strings, so "Tab" selects this lambda, while "LeadingIconTab" selects
 * the separate leadingIconTabNodeContent value.
 */
private val tabNodeLambda:
    @Composable
    (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit = {
      node,
      onAction,
      nodePath,
      modifierResolver,
      ->
      renderTabNode(
          node = node,
          onAction = onAction,
          nodePath = nodePath,
          modifierResolver = modifierResolver,
      )
    }

/**
 * "TextButton" appears twice in the final mapOf, first bound to textButtonNodeRenderer and later
 * to this lambda. mapOf keeps the last value for a repeated key, and that map is the rightmost
 * operand of the `+` chain. So a lookup of "TextButton" returns this lambda, and it replaces any
 * "TextButton" binding from the holder maps merged before it.
 */
private val textButtonNodeLambda:
    @Composable
    (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit = {
      node,
      onAction,
      nodePath,
      modifierResolver,
      ->
      renderTextButtonNode(
          node = node,
          onAction = onAction,
          nodePath = nodePath,
          modifierResolver = modifierResolver,
      )
    }

/**
 * Registered under "TimePickerDialog". All four arguments are forwarded by name in the order the
 * function type declares them.
 */
private val timePickerDialogNodeLambda:
    @Composable
    (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit = {
      node,
      onAction,
      nodePath,
      modifierResolver,
      ->
      renderTimePickerDialogNode(
          node = node,
          onAction = onAction,
          nodePath = nodePath,
          modifierResolver = modifierResolver,
      )
    }

/**
 * Serves the "VerticalDivider" kind. The HorizontalDivider kind uses horizontalDividerNodeContent
 * and is bound separately.
 */
private val verticalDividerNodeLambda:
    @Composable
    (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit = {
      node,
      onAction,
      nodePath,
      modifierResolver,
      ->
      renderVerticalDividerNode(
          node = node,
          onAction = onAction,
          nodePath = nodePath,
          modifierResolver = modifierResolver,
      )
    }

/**
 * Registered under "VerticalDragHandle". Like the other wrappers, it captures nothing from its
 * surroundings, so its behaviour depends only on the four arguments it receives.
 */
private val verticalDragHandleNodeLambda:
    @Composable
    (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit = {
      node,
      onAction,
      nodePath,
      modifierResolver,
      ->
      renderVerticalDragHandleNode(
          node = node,
          onAction = onAction,
          nodePath = nodePath,
          modifierResolver = modifierResolver,
      )
    }

/**
 * Serves the rail container kind "WideNavigationRail". Its items, kind "WideNavigationRailItem",
 * use wideNavigationRailItemNodeRenderer instead, so the container and each item are drawn by
 * separate functions.
 */
private val wideNavigationRailNodeLambda:
    @Composable
    (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit = {
      node,
      onAction,
      nodePath,
      modifierResolver,
      ->
      renderWideNavigationRailNode(
          node = node,
          onAction = onAction,
          nodePath = nodePath,
          modifierResolver = modifierResolver,
      )
    }

/**
 * Returns the same Pair as `kind to renderer`. Because the renderer is the last parameter, a call
 * site can write it as a trailing lambda, and that lambda takes its type from the parameter. The
 * eleven entry calls in the map use this form to pass their four arguments straight through by
 * position to their render functions.
 */
private fun entry(kind: String, renderer: ToolPkgComposeDslNodeRenderer) = kind to renderer

/**
 * The registry: node kind ("Column", "Text", "Button", ...) to its renderer, gathered from the
 * registry holders of this package. A kind bound in two holders keeps the later binding (same
 * renderer either way).
 */
internal val toolPkgComposeDslNodeRenderers: Map<String, ToolPkgComposeDslNodeRenderer> =
    `ComposableSingletons$ToolPkgComposeDslGeneratedRegistry`.entries +
        ComposableSingletonsToolPkgComposeDslGeneratedRegistry.entries +
        composableSingletonsRegistryEntries3 +
        composableSingletonsRegistryEntries4 +
        mapOf(
            "FilledIconToggleButton" to filledIconToggleButtonNodeContent,
            "FilledTonalButton" to filledTonalButtonNodeContent,
            "FilledTonalIconButton" to filledTonalIconButtonNodeContent,
            "FilledTonalIconToggleButton" to filledTonalIconToggleButtonNodeContent,
            "FilterChip" to filterChipNodeContent,
            "FloatingActionButton" to floatingActionButtonNodeContent,
            "HorizontalDivider" to horizontalDividerNodeContent,
            "IconToggleButton" to iconToggleButtonNodeContent,
            "InputChip" to inputChipNodeContent,
            "LargeFloatingActionButton" to largeFloatingActionButtonNodeContent,
            "LeadingIconTab" to leadingIconTabNodeContent,
            "BasicTextField" to basicTextFieldNodeRenderer,
            "OutlinedTextField" to outlinedTextFieldNodeRenderer,
            "SearchBar" to searchBarNodeRenderer,
            "DockedSearchBar" to dockedSearchBarNodeRenderer,
            "Button" to buttonNodeRenderer,
            "OutlinedIconButton" to outlinedIconButtonNodeRenderer,
            "IconButton" to iconButtonNodeRenderer,
            "TextButton" to textButtonNodeRenderer,
            "OutlinedButton" to outlinedButtonNodeRenderer,
            "ElevatedButton" to elevatedButtonNodeRenderer,
            "ExtendedFloatingActionButton" to extendedFloatingActionButtonNodeRenderer,
            "BasicText" to basicTextNodeRenderer,
            "BoxWithConstraints" to boxWithConstraintsNodeRenderer,
            "WideNavigationRailItem" to wideNavigationRailItemNodeRenderer,
            "NavigationRailItem" to navigationRailItemNodeRenderer,
            "NavigationRail" to navigationRailNodeRenderer,
            "MediumTopAppBar" to mediumTopAppBarNodeRenderer,
            "Image" to imageNodeRenderer,
            "SelectionContainer" to selectionContainerNodeRenderer,
            "DisableSelection" to disableSelectionNodeRenderer,
            entry("OutlinedIconToggleButton") { node, onAction, nodePath, modifierResolver -> renderOutlinedIconToggleButtonNode(node, onAction, nodePath, modifierResolver) },
            entry("PermanentDrawerSheet") { node, onAction, nodePath, modifierResolver -> renderPermanentDrawerSheetNode(node, onAction, nodePath, modifierResolver) },
            entry("PermanentNavigationDrawer") { node, onAction, nodePath, modifierResolver -> renderPermanentNavigationDrawerNode(node, onAction, nodePath, modifierResolver) },
            entry("PrimaryScrollableTabRow") { node, onAction, nodePath, modifierResolver -> renderPrimaryScrollableTabRowNode(node, onAction, nodePath, modifierResolver) },
            entry("PrimaryTabRow") { node, onAction, nodePath, modifierResolver -> renderPrimaryTabRowNode(node, onAction, nodePath, modifierResolver) },
            entry("ProvideTextStyle") { node, onAction, nodePath, modifierResolver -> renderProvideTextStyleNode(node, onAction, nodePath, modifierResolver) },
            entry("PullToRefreshBox") { node, onAction, nodePath, modifierResolver -> renderPullToRefreshBoxNode(node, onAction, nodePath, modifierResolver) },
            entry("RadioButton") { node, onAction, nodePath, modifierResolver -> renderRadioButtonNode(node, onAction, nodePath, modifierResolver) },
            entry("Scaffold") { node, onAction, nodePath, modifierResolver -> renderScaffoldNode(node, onAction, nodePath, modifierResolver) },
            entry("SecondaryScrollableTabRow") { node, onAction, nodePath, modifierResolver -> renderSecondaryScrollableTabRowNode(node, onAction, nodePath, modifierResolver) },
            entry("SecondaryTabRow") { node, onAction, nodePath, modifierResolver -> renderSecondaryTabRowNode(node, onAction, nodePath, modifierResolver) },
            "ShortNavigationBar" to shortNavigationBarNodeLambda,
            "ShortNavigationBarItem" to shortNavigationBarItemNodeLambda,
            "SmallFloatingActionButton" to smallFloatingActionButtonNodeLambda,
            "Snackbar" to snackbarNodeLambda,
            "SuggestionChip" to suggestionChipNodeLambda,
            "Tab" to tabNodeLambda,
            "TextButton" to textButtonNodeLambda,
            "TimePickerDialog" to timePickerDialogNodeLambda,
            "VerticalDivider" to verticalDividerNodeLambda,
            "VerticalDragHandle" to verticalDragHandleNodeLambda,
            "WideNavigationRail" to wideNavigationRailNodeLambda,
        )
