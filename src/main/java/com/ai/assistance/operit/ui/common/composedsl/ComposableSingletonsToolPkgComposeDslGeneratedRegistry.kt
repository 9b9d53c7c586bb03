/*
 * Maps eleven UI node type names to composable lambdas, each of which passes its four arguments
 * (the DSL node, the action callback taking a name and value, the node path string and the
 * composable modifier resolver) unchanged and in the same order to one top-level render function.
 * The lambdas live in private fields, and the entries getter pairs each one with a string key such
 * as "Column" or "Button". Lookup in that map is by exact string, so a key like "column" in
 * lowercase finds nothing and yields null. Nothing here keeps state beyond the eleven lambda
 * instances.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslNode

// Each lambda forwards a DSL node to its matching top-level renderer.
internal object `ComposableSingletons$ToolPkgComposeDslGeneratedRegistry` {
    /**
     * Stored under "Column" in entries; its type must stay assignable to
     * ToolPkgComposeDslNodeRenderer or the entries map will not compile.
     */
    private var `lambda$1161707437`: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node,
            onAction,
            nodePath,
            modifierResolver ->
            renderColumnNode(
                node,
                onAction,
                nodePath,
                modifierResolver
            )
        }

    /**
     * Stored under "Row"; the arguments reach renderRowNode unchanged, so the callback and path it
     * sees are the caller's own.
     */
    private var `lambda$1446843340`: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node,
            onAction,
            nodePath,
            modifierResolver ->
            renderRowNode(
                node,
                onAction,
                nodePath,
                modifierResolver
            )
        }

    /**
     * Stored under "Box"; like every lambda here it adds no logic, so layout behaviour for this
     * key comes from renderBoxNode alone.
     */
    private var `lambda$1731979243`: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node,
            onAction,
            nodePath,
            modifierResolver ->
            renderBoxNode(
                node,
                onAction,
                nodePath,
                modifierResolver
            )
        }

    /**
     * Stored under "Spacer"; it still passes the action callback and modifier resolver, since
     * every entry shares one signature.
     */
    private var `lambda$2017115146`: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node,
            onAction,
            nodePath,
            modifierResolver ->
            renderSpacerNode(
                node,
                onAction,
                nodePath,
                modifierResolver
            )
        }

    /**
     * Stored under "LazyColumn"; for example, entries["LazyColumn"] returns this lambda, which
     * then calls renderLazyColumnNode.
     */
    private var `lambda$-1992716247`: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node,
            onAction,
            nodePath,
            modifierResolver ->
            renderLazyColumnNode(
                node,
                onAction,
                nodePath,
                modifierResolver
            )
        }

    /**
     * Stored under "LazyRow"; it is kept separate from the "Row" entry, so the two keys reach
     * different render functions.
     */
    private var `lambda$-1707580344`: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node,
            onAction,
            nodePath,
            modifierResolver ->
            renderLazyRowNode(
                node,
                onAction,
                nodePath,
                modifierResolver
            )
        }

    /**
     * Stored under "Text"; renaming this key in entries changes which string selects
     * renderTextNode.
     */
    private var `lambda$-1422444441`: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node,
            onAction,
            nodePath,
            modifierResolver ->
            renderTextNode(
                node,
                onAction,
                nodePath,
                modifierResolver
            )
        }

    /**
     * Stored under "TextField"; input events from the rendered field can only reach the caller
     * through the forwarded action callback.
     */
    private var `lambda$-1137308538`: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node,
            onAction,
            nodePath,
            modifierResolver ->
            renderTextFieldNode(
                node,
                onAction,
                nodePath,
                modifierResolver
            )
        }

    /**
     * Stored under "Switch"; it forwards the node path untouched, so whatever path the caller
     * passes is what renderSwitchNode receives.
     */
    private var `lambda$-852172635`: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node,
            onAction,
            nodePath,
            modifierResolver ->
            renderSwitchNode(
                node,
                onAction,
                nodePath,
                modifierResolver
            )
        }

    /**
     * Stored under "Checkbox"; as with "Switch", the forwarded action callback is the only route
     * this lambda gives back to the caller.
     */
    private var `lambda$-567036732`: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node,
            onAction,
            nodePath,
            modifierResolver ->
            renderCheckboxNode(
                node,
                onAction,
                nodePath,
                modifierResolver
            )
        }

    /**
     * Stored under "Button"; entries rebuilds its map on every read, but nothing in this object
     * reassigns these private fields, so each read returns these same lambda instances.
     */
    private var `lambda$-1226681616`: @Composable (ToolPkgComposeDslNode, (String, Any?) -> Unit, String, @Composable (Modifier, Map<String, Any?>) -> Modifier) -> Unit =
        { node,
            onAction,
            nodePath,
            modifierResolver ->
            renderButtonNode(
                node,
                onAction,
                nodePath,
                modifierResolver
            )
        }

    /** This object's bindings, for the registry map in ToolPkgComposeDslGeneratedRegistry.kt. */
    internal val entries: Map<String, ToolPkgComposeDslNodeRenderer>
        get() = mapOf(
            "Column" to `lambda$1161707437`,
            "Row" to `lambda$1446843340`,
            "Box" to `lambda$1731979243`,
            "Spacer" to `lambda$2017115146`,
            "LazyColumn" to `lambda$-1992716247`,
            "LazyRow" to `lambda$-1707580344`,
            "Text" to `lambda$-1422444441`,
            "TextField" to `lambda$-1137308538`,
            "Switch" to `lambda$-852172635`,
            "Checkbox" to `lambda$-567036732`,
            "Button" to `lambda$-1226681616`,
        )
}
