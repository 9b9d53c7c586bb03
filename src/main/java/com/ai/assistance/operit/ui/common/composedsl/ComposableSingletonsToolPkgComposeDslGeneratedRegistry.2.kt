/*
 * Holds one cached composable renderer per node kind and exposes each of them in two ways: a
 * @Composable getter, and the entries map keyed by the node kind's name. Each lambda is created
 * once, when the object initializes, and passes the node, action callback, node path and modifier
 * function on to its renderer unchanged. The getters and entries both read the same private
 * fields, so a lookup by key and a getter call return the identical instance. The entries getter
 * builds a new map on every access, but its values are always these eleven lambdas.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslNode

// ComposableSingletons holder for the ToolPkg Compose DSL registry: cached composable lambdas
// that render the node kinds from icon buttons through badged boxes. Each lambda forwards its
// arguments to a renderer in ToolPkgComposeDslGeneratedRenderers.kt, e.g.:
//   renderIconButtonNode(node, onAction, nodePath, modifierResolver)
//   renderBadgedBoxNode(node, onAction, nodePath, modifierResolver)
internal object ComposableSingletonsToolPkgComposeDslGeneratedRegistry {
    /**
     * The parameters are, in order: the node to draw, a callback taking a string and an optional
     * value, the node's path string, and a composable that turns a base Modifier and a map of
     * values into a Modifier. Every field here shares this exact shape, which is what lets all of
     * them sit in entries as values of one type. This field is registered under "IconButton".
     */
    private val lambda: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node, onAction, nodePath, modifierWithStyle ->
            renderIconButtonNode(node, onAction, nodePath, modifierWithStyle)
        }

    @Composable
    fun getLambda(): @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit {
        return lambda
    }
    /**
     * Registered as "Card" in entries. Like its siblings, it forwards all four arguments in the
     * order it receives them.
     */
    private val lambda1: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node, onAction, nodePath, modifierWithStyle ->
            renderCardNode(node, onAction, nodePath, modifierWithStyle)
        }

    @Composable
    fun getLambda1(): @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit {
        return lambda1
    }
    /**
     * Registered as "MaterialTheme".
     */
    private val lambda2: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node, onAction, nodePath, modifierWithStyle ->
            renderMaterialThemeNode(node, onAction, nodePath, modifierWithStyle)
        }

    @Composable
    fun getLambda2(): @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit {
        return lambda2
    }
    /**
     * Registered as "Surface".
     */
    private val lambda3: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node, onAction, nodePath, modifierWithStyle ->
            renderSurfaceNode(node, onAction, nodePath, modifierWithStyle)
        }

    @Composable
    fun getLambda3(): @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit {
        return lambda3
    }
    /**
     * Registered as "Icon".
     */
    private val lambda4: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node, onAction, nodePath, modifierWithStyle ->
            renderIconNode(node, onAction, nodePath, modifierWithStyle)
        }

    @Composable
    fun getLambda4(): @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit {
        return lambda4
    }
    /**
     * Registered as "LinearProgressIndicator".
     */
    private val lambda5: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node, onAction, nodePath, modifierWithStyle ->
            renderLinearProgressIndicatorNode(node, onAction, nodePath, modifierWithStyle)
        }

    @Composable
    fun getLambda5(): @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit {
        return lambda5
    }
    /**
     * Registered as "CircularProgressIndicator".
     */
    private val lambda6: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node, onAction, nodePath, modifierWithStyle ->
            renderCircularProgressIndicatorNode(node, onAction, nodePath, modifierWithStyle)
        }

    @Composable
    fun getLambda6(): @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit {
        return lambda6
    }
    /**
     * Registered as "SnackbarHost".
     */
    private val lambda7: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node, onAction, nodePath, modifierWithStyle ->
            renderSnackbarHostNode(node, onAction, nodePath, modifierWithStyle)
        }

    @Composable
    fun getLambda7(): @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit {
        return lambda7
    }
    /**
     * Registered as "AssistChip".
     */
    private val lambda8: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node, onAction, nodePath, modifierWithStyle ->
            renderAssistChipNode(node, onAction, nodePath, modifierWithStyle)
        }

    @Composable
    fun getLambda8(): @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit {
        return lambda8
    }
    /**
     * Registered as "Badge". Keep it distinct from lambda10, which maps the separate "BadgedBox"
     * key.
     */
    private val lambda9: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node, onAction, nodePath, modifierWithStyle ->
            renderBadgeNode(node, onAction, nodePath, modifierWithStyle)
        }

    @Composable
    fun getLambda9(): @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit {
        return lambda9
    }
    /**
     * The last field, registered as "BadgedBox". A new node kind needs a field, a getter and a
     * hand-written key in entries, since the map pairs each key with its field explicitly.
     */
    private val lambda10: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node, onAction, nodePath, modifierWithStyle ->
            renderBadgedBoxNode(node, onAction, nodePath, modifierWithStyle)
        }

    /**
     * Like the other getters, it returns lambda10 itself, so its result and entries["BadgedBox"]
     * are the same object.
     */
    @Composable
    fun getLambda10(): @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit {
        // Reads the field initialized at object creation, so no renderer work happens until the
        // returned lambda is invoked.
        return lambda10
    }

    /** This object's bindings, for the registry map in ToolPkgComposeDslGeneratedRegistry.kt. */
    internal val entries: Map<String, ToolPkgComposeDslNodeRenderer>
        get() = mapOf(
            "IconButton" to lambda, "Card" to lambda1, "MaterialTheme" to lambda2, "Surface" to lambda3,
            "Icon" to lambda4, "LinearProgressIndicator" to lambda5, "CircularProgressIndicator" to lambda6,
            "SnackbarHost" to lambda7, "AssistChip" to lambda8, "Badge" to lambda9, "BadgedBox" to lambda10,
        )
}
