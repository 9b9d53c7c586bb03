/*
 * Wraps a set of top-level render functions as values of one shared composable function type, so
 * each node kind can be stored and passed as data and invoked with the same four arguments. Every
 * value below is a lambda that forwards node, action callback, node path and modifier resolver to
 * its render function unchanged and in the same order, adding no logic of its own.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslNode

// Composable renderer for one DSL node: (node, onAction, nodePath, modifierResolver).
internal typealias ToolPkgComposeDslNodeRenderer = @Composable (
    ToolPkgComposeDslNode,
    (String, Any?) -> Unit,
    String,
    @Composable (Modifier, Map<String, Any?>) -> Modifier
) -> Unit

internal val basicTextFieldNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderBasicTextFieldNode(node, onAction, nodePath, modifierResolver)
    }

/**
 * The four parameters have distinct types, so swapping any two arguments in this forwarding call
 * would fail to compile rather than pass wrong data.
 */
internal val outlinedTextFieldNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderOutlinedTextFieldNode(node, onAction, nodePath, modifierResolver)
    }

/**
 * onAction takes a String and a nullable payload and returns Unit, so nothing flows back to this
 * lambda when an action fires.
 */
internal val searchBarNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderSearchBarNode(node, onAction, nodePath, modifierResolver)
    }

/**
 * modifierResolver is itself composable and maps a base Modifier plus a Map of values to a new
 * Modifier; it is passed along here without being called.
 */
internal val dockedSearchBarNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderDockedSearchBarNode(node, onAction, nodePath, modifierResolver)
    }

/**
 * The expected return type is Unit, so the value of the forwarded call is not used as the lambda's
 * result.
 */
internal val buttonNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderButtonNode(node, onAction, nodePath, modifierResolver)
    }

internal val outlinedIconButtonNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderOutlinedIconButtonNode(node, onAction, nodePath, modifierResolver)
    }

internal val iconButtonNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderIconButtonNode(node, onAction, nodePath, modifierResolver)
    }

internal val textButtonNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderTextButtonNode(node, onAction, nodePath, modifierResolver)
    }

/**
 * Like the values above, this one keeps the parameter names of the typealias comment, so the
 * forwarding call reads the same in each entry.
 */
internal val outlinedButtonNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderOutlinedButtonNode(node, onAction, nodePath, modifierResolver)
    }

internal val elevatedButtonNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderElevatedButtonNode(node, onAction, nodePath, modifierResolver)
    }

internal val extendedFloatingActionButtonNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderExtendedFloatingActionButtonNode(node, onAction, nodePath, modifierResolver)
    }

internal val basicTextNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderBasicTextNode(node, onAction, nodePath, modifierResolver)
    }

/**
 * Only the referenced render function differs between entries; changing how nodes are rendered
 * means editing that function, not this wrapper.
 */
internal val boxWithConstraintsNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderBoxWithConstraintsNode(node, onAction, nodePath, modifierResolver)
    }

internal val wideNavigationRailItemNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderWideNavigationRailItemNode(node, onAction, nodePath, modifierResolver)
    }

internal val navigationRailItemNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderNavigationRailItemNode(node, onAction, nodePath, modifierResolver)
    }

internal val navigationRailNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderNavigationRailNode(node, onAction, nodePath, modifierResolver)
    }

internal val mediumTopAppBarNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderMediumTopAppBarNode(node, onAction, nodePath, modifierResolver)
    }

internal val imageNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderImageNode(node, onAction, nodePath, modifierResolver)
    }

internal val selectionContainerNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderSelectionContainerNode(node, onAction, nodePath, modifierResolver)
    }

/**
 * A new node kind follows the same pattern: declare a value of the shared type whose lambda
 * forwards all four arguments to its render function.
 */
internal val disableSelectionNodeRenderer: ToolPkgComposeDslNodeRenderer =
    { node, onAction, nodePath, modifierResolver ->
        renderDisableSelectionNode(node, onAction, nodePath, modifierResolver)
    }
