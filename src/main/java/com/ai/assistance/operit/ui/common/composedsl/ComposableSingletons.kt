/*
 * Exposes a set of node renderers as top-level function values that all share one type: a
 * composable taking a ToolPkgComposeDslNode, an action callback of (String, Any), a node path
 * string, and a composable resolver that turns a base Modifier plus a property map into a
 * Modifier. Because the type is identical, any of these values can be held in one collection and
 * invoked alike. Each lambda adds no logic, so its behaviour lives entirely in the render function
 * it calls. Being top-level vals, each is one shared instance rather than a new lambda at every
 * use.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslNode

// Composable content lambdas of the ToolPkgComposeDsl registry for the filled, tonal, chip, FAB, divider and tab nodes.
// Each one forwards its arguments unchanged to the matching renderer in ToolPkgComposeDslGeneratedRenderers.kt.
val filledIconToggleButtonNodeContent: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderFilledIconToggleButtonNode(node, onAction, nodePath, modifierResolver) }

/**
 * The tonal button entry keeps the shared four-argument order, so reordering parameters here would
 * break callers that invoke entries generically.
 */
val filledTonalButtonNodeContent: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderFilledTonalButtonNode(node, onAction, nodePath, modifierResolver) }

/**
 * Delegates the tonal icon button node without inspecting it.
 */
val filledTonalIconButtonNodeContent: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderFilledTonalIconButtonNode(node, onAction, nodePath, modifierResolver) }

/**
 * The tonal icon toggle is passed onAction like every other entry.
 */
val filledTonalIconToggleButtonNodeContent: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderFilledTonalIconToggleButtonNode(node, onAction, nodePath, modifierResolver) }

/**
 * Filter chip content hands its node path through untouched.
 */
val filterChipNodeContent: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderFilterChipNode(node, onAction, nodePath, modifierResolver) }

/**
 * The standard floating action button has a separate entry from the large variant below.
 */
val floatingActionButtonNodeContent: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderFloatingActionButtonNode(node, onAction, nodePath, modifierResolver) }

/**
 * The divider still receives onAction and nodePath, because every entry must match the one shared
 * signature.
 */
val horizontalDividerNodeContent: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderHorizontalDividerNode(node, onAction, nodePath, modifierResolver) }

/**
 * The plain icon toggle button is separate from the filled and tonal toggle variants above.
 */
val iconToggleButtonNodeContent: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderIconToggleButtonNode(node, onAction, nodePath, modifierResolver) }

/**
 * Input chip content forwards the modifier resolver as given.
 */
val inputChipNodeContent: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderInputChipNode(node, onAction, nodePath, modifierResolver) }

/**
 * The large floating action button is forwarded exactly like the standard one.
 */
val largeFloatingActionButtonNodeContent: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderLargeFloatingActionButtonNode(node, onAction, nodePath, modifierResolver) }

/**
 * The leading icon tab has the same function type as every button, chip and divider entry.
 */
val leadingIconTabNodeContent: @Composable (ToolPkgComposeDslNode, (String, Any) -> Unit, String, @Composable (Modifier, Map<String, Any>) -> Modifier) -> Unit =
    { node, onAction, nodePath, modifierResolver ->
        renderLeadingIconTabNode(node, onAction, nodePath, modifierResolver) }
