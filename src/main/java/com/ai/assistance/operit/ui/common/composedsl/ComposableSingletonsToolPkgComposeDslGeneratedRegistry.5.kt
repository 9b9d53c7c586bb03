/*
 * Eleven composable lambda singletons each pass a ToolPkgComposeDslNode, a (String, Any?)
 * callback, a path string and a composable modifier resolver to one node renderer, from
 * renderOutlinedIconToggleButtonNode to renderSecondaryTabRowNode. Every instance is built once
 * when the object initializes and captures nothing, so one instance can serve every composition.
 * Each call runs the same steps in order: record source information on the composer, open a trace
 * section if tracing is on, call the renderer with masked change flags, then close the section.
 * The caller's Composer is handed straight to the renderer, so the node composes in the caller's
 * group.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslNode

// Lowered form of a node renderer lambda: node, action callback, node path,
// modifier resolver, then the composer and its change flags.
private typealias ComposableNodeContent = (
    ToolPkgComposeDslNode,
    (String, Any?) -> Unit,
    String,
    @Composable (Modifier, Map<String, Any?>) -> Modifier,
    Composer,
    Int
) -> Unit

// Holds composable lambdas that each forward a ToolPkgComposeDslNode to one of
// the node renderer functions.
@Suppress("LocalVariableName")
object `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt` {
    /**
     * Forwards to renderOutlinedIconToggleButtonNode. The integer key is passed to
     * composableLambdaInstance and again as the trace id, so the two must stay equal if either is
     * edited. The trailing cast gives callers the six-argument ComposableNodeContent type; if the
     * instance could not be invoked with that arity, initializing the object would throw
     * ClassCastException.
     */
    private val `lambda$1196111503`: ComposableNodeContent = composableLambdaInstance(
            key = 1196111503,
            tracked = false
        ) { node: ToolPkgComposeDslNode,
            renderNode: (String, Any?) -> Unit,
            path: String,
            modifierFromProps: @Composable (Modifier, Map<String, Any?>) -> Modifier,
            `$composer`: Composer,
            `$changed`: Int ->
            sourceInformation(`$composer`, "CN(node,onAction,nodePath,modifierResolver)62@9207L78:ToolPkgComposeDslGeneratedRegistry.kt#ua790s")
            // sourceInformation only attaches a location string to the composer for tooling and
            // has no effect on what is drawn. Tracing calls are guarded so that with tracing off
            // the lambda costs only two boolean checks.
            if (isTraceInProgress()) {
                // The third argument, -1, is passed unchanged, and the long string names this
                // lambda in trace output.
                traceEventStart(1196111503, `$changed`, -1, "com.ai.assistance.operit.ui.common.composedsl.ComposableSingletons\$ToolPkgComposeDslGeneratedRegistryKt.lambda\$1196111503.<anonymous> (ToolPkgComposeDslGeneratedRegistry.kt:62)")
            }
            // The argument order matches the renderer's parameters exactly. `and 0x1ffe` keeps
            // bits 1 through 12 of the change flags and clears bit 0 and every bit above 12. For
            // example, 0x3fff becomes 0x1ffe and 0x0001 becomes 0.
            renderOutlinedIconToggleButtonNode(node, renderNode, path, modifierFromProps, `$composer`, `$changed` and 0x1ffe)
            // This check repeats the one before traceEventStart, so a section is closed only when
            // tracing is still active. A start and an end therefore pair up unless tracing is
            // switched on or off during the render.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } as ComposableNodeContent

    /**
     * Same steps as the first lambda, but the target is renderPermanentDrawerSheetNode. This key
     * is also repeated in the traceEventStart call below.
     */
    private val `lambda$1481247406`: ComposableNodeContent = composableLambdaInstance(
            key = 1481247406,
            tracked = false
        ) { node: ToolPkgComposeDslNode,
            renderNode: (String, Any?) -> Unit,
            path: String,
            modifierFromProps: @Composable (Modifier, Map<String, Any?>) -> Modifier,
            `$composer`: Composer,
            `$changed`: Int ->
            sourceInformation(`$composer`, "CN(node,onAction,nodePath,modifierResolver)63@9383L74:ToolPkgComposeDslGeneratedRegistry.kt#ua790s")
            if (isTraceInProgress()) {
                traceEventStart(1481247406, `$changed`, -1, "com.ai.assistance.operit.ui.common.composedsl.ComposableSingletons\$ToolPkgComposeDslGeneratedRegistryKt.lambda\$1481247406.<anonymous> (ToolPkgComposeDslGeneratedRegistry.kt:63)")
            }
            // The composer and the masked flags are passed through as in every other lambda here.
            renderPermanentDrawerSheetNode(node, renderNode, path, modifierFromProps, `$composer`, `$changed` and 0x1ffe)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } as ComposableNodeContent

    /**
     * Forwards to renderPermanentNavigationDrawerNode. Its key and trace id are 1766383309 and
     * must change together.
     */
    private val `lambda$1766383309`: ComposableNodeContent = composableLambdaInstance(
            key = 1766383309,
            tracked = false
        ) { node: ToolPkgComposeDslNode,
            renderNode: (String, Any?) -> Unit,
            path: String,
            modifierFromProps: @Composable (Modifier, Map<String, Any?>) -> Modifier,
            `$composer`: Composer,
            `$changed`: Int ->
            sourceInformation(`$composer`, "CN(node,onAction,nodePath,modifierResolver)64@9560L79:ToolPkgComposeDslGeneratedRegistry.kt#ua790s")
            if (isTraceInProgress()) {
                traceEventStart(1766383309, `$changed`, -1, "com.ai.assistance.operit.ui.common.composedsl.ComposableSingletons\$ToolPkgComposeDslGeneratedRegistryKt.lambda\$1766383309.<anonymous> (ToolPkgComposeDslGeneratedRegistry.kt:64)")
            }
            // Any exception from the renderer skips traceEventEnd below, because there is no
            // finally block.
            renderPermanentNavigationDrawerNode(node, renderNode, path, modifierFromProps, `$composer`, `$changed` and 0x1ffe)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } as ComposableNodeContent

    /**
     * Forwards to renderPrimaryScrollableTabRowNode with the same argument order and mask.
     */
    private val `lambda$2051519212`: ComposableNodeContent = composableLambdaInstance(
            key = 2051519212,
            tracked = false
        ) { node: ToolPkgComposeDslNode,
            renderNode: (String, Any?) -> Unit,
            path: String,
            modifierFromProps: @Composable (Modifier, Map<String, Any?>) -> Modifier,
            `$composer`: Composer,
            `$changed`: Int ->
            sourceInformation(`$composer`, "CN(node,onAction,nodePath,modifierResolver)65@9740L77:ToolPkgComposeDslGeneratedRegistry.kt#ua790s")
            if (isTraceInProgress()) {
                traceEventStart(2051519212, `$changed`, -1, "com.ai.assistance.operit.ui.common.composedsl.ComposableSingletons\$ToolPkgComposeDslGeneratedRegistryKt.lambda\$2051519212.<anonymous> (ToolPkgComposeDslGeneratedRegistry.kt:65)")
            }
            // The node, callback, path and resolver reach the renderer unchanged, and only the
            // flags are masked.
            renderPrimaryScrollableTabRowNode(node, renderNode, path, modifierFromProps, `$composer`, `$changed` and 0x1ffe)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } as ComposableNodeContent

    /**
     * Forwards to renderPrimaryTabRowNode. The key is negative, and the backticked name keeps the
     * minus sign, so references to this field must use the exact name including `$-`.
     */
    private val `lambda$-1958312181`: ComposableNodeContent = composableLambdaInstance(
            key = -1958312181,
            tracked = false
        ) { node: ToolPkgComposeDslNode,
            renderNode: (String, Any?) -> Unit,
            path: String,
            modifierFromProps: @Composable (Modifier, Map<String, Any?>) -> Modifier,
            `$composer`: Composer,
            `$changed`: Int ->
            sourceInformation(`$composer`, "CN(node,onAction,nodePath,modifierResolver)66@9908L67:ToolPkgComposeDslGeneratedRegistry.kt#ua790s")
            if (isTraceInProgress()) {
                // The same negative key appears here as the trace id and in the trace name.
                traceEventStart(-1958312181, `$changed`, -1, "com.ai.assistance.operit.ui.common.composedsl.ComposableSingletons\$ToolPkgComposeDslGeneratedRegistryKt.lambda\$-1958312181.<anonymous> (ToolPkgComposeDslGeneratedRegistry.kt:66)")
            }
            renderPrimaryTabRowNode(node, renderNode, path, modifierFromProps, `$composer`, `$changed` and 0x1ffe)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } as ComposableNodeContent

    /**
     * Forwards to renderProvideTextStyleNode. Like every lambda in this object, it returns Unit
     * and only produces effects through composition.
     */
    private val `lambda$19710389`: ComposableNodeContent = composableLambdaInstance(
            key = 19710389,
            tracked = false
        ) { node: ToolPkgComposeDslNode,
            renderNode: (String, Any?) -> Unit,
            path: String,
            modifierFromProps: @Composable (Modifier, Map<String, Any?>) -> Modifier,
            `$composer`: Composer,
            `$changed`: Int ->
            sourceInformation(`$composer`, "CN(node,onAction,nodePath,modifierResolver)67@10069L70:ToolPkgComposeDslGeneratedRegistry.kt#ua790s")
            if (isTraceInProgress()) {
                traceEventStart(19710389, `$changed`, -1, "com.ai.assistance.operit.ui.common.composedsl.ComposableSingletons\$ToolPkgComposeDslGeneratedRegistryKt.lambda\$19710389.<anonymous> (ToolPkgComposeDslGeneratedRegistry.kt:67)")
            }
            // Any style this renderer provides applies only within the composition it runs in,
            // since the lambda passes its caller's composer directly.
            renderProvideTextStyleNode(node, renderNode, path, modifierFromProps, `$composer`, `$changed` and 0x1ffe)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } as ComposableNodeContent

    /**
     * Forwards to renderPullToRefreshBoxNode. The key and trace id are identical, as in the other
     * entries.
     */
    private val `lambda$304846292`: ComposableNodeContent = composableLambdaInstance(
            key = 304846292,
            tracked = false
        ) { node: ToolPkgComposeDslNode,
            renderNode: (String, Any?) -> Unit,
            path: String,
            modifierFromProps: @Composable (Modifier, Map<String, Any?>) -> Modifier,
            `$composer`: Composer,
            `$changed`: Int ->
            sourceInformation(`$composer`, "CN(node,onAction,nodePath,modifierResolver)68@10233L70:ToolPkgComposeDslGeneratedRegistry.kt#ua790s")
            if (isTraceInProgress()) {
                traceEventStart(304846292, `$changed`, -1, "com.ai.assistance.operit.ui.common.composedsl.ComposableSingletons\$ToolPkgComposeDslGeneratedRegistryKt.lambda\$304846292.<anonymous> (ToolPkgComposeDslGeneratedRegistry.kt:68)")
            }
            // The callback is forwarded untouched, so any actions the renderer raises reach the
            // same handler the caller supplied.
            renderPullToRefreshBoxNode(node, renderNode, path, modifierFromProps, `$composer`, `$changed` and 0x1ffe)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } as ComposableNodeContent

    /**
     * Forwards to renderRadioButtonNode with the same argument order and 0x1ffe mask.
     */
    private val `lambda$589982195`: ComposableNodeContent = composableLambdaInstance(
            key = 589982195,
            tracked = false
        ) { node: ToolPkgComposeDslNode,
            renderNode: (String, Any?) -> Unit,
            path: String,
            modifierFromProps: @Composable (Modifier, Map<String, Any?>) -> Modifier,
            `$composer`: Composer,
            `$changed`: Int ->
            sourceInformation(`$composer`, "CN(node,onAction,nodePath,modifierResolver)69@10392L65:ToolPkgComposeDslGeneratedRegistry.kt#ua790s")
            if (isTraceInProgress()) {
                traceEventStart(589982195, `$changed`, -1, "com.ai.assistance.operit.ui.common.composedsl.ComposableSingletons\$ToolPkgComposeDslGeneratedRegistryKt.lambda\$589982195.<anonymous> (ToolPkgComposeDslGeneratedRegistry.kt:69)")
            }
            // The path string is passed as given, so each node path the caller builds is the one
            // the renderer receives.
            renderRadioButtonNode(node, renderNode, path, modifierFromProps, `$composer`, `$changed` and 0x1ffe)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } as ComposableNodeContent

    /**
     * Forwards to renderScaffoldNode. Because the instance is created once in the object
     * initializer, using it repeatedly creates no new lambdas.
     */
    private val `lambda$875118098`: ComposableNodeContent = composableLambdaInstance(
            key = 875118098,
            tracked = false
        ) { node: ToolPkgComposeDslNode,
            renderNode: (String, Any?) -> Unit,
            path: String,
            modifierFromProps: @Composable (Modifier, Map<String, Any?>) -> Modifier,
            `$composer`: Composer,
            `$changed`: Int ->
            sourceInformation(`$composer`, "CN(node,onAction,nodePath,modifierResolver)70@10543L62:ToolPkgComposeDslGeneratedRegistry.kt#ua790s")
            if (isTraceInProgress()) {
                traceEventStart(875118098, `$changed`, -1, "com.ai.assistance.operit.ui.common.composedsl.ComposableSingletons\$ToolPkgComposeDslGeneratedRegistryKt.lambda\$875118098.<anonymous> (ToolPkgComposeDslGeneratedRegistry.kt:70)")
            }
            // The modifier resolver is itself composable and is passed as a value, so it is only
            // invoked inside the renderer, under the same composer.
            renderScaffoldNode(node, renderNode, path, modifierFromProps, `$composer`, `$changed` and 0x1ffe)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } as ComposableNodeContent

    /**
     * Forwards to renderSecondaryScrollableTabRowNode, following the same steps as the other
     * entries.
     */
    private val `lambda$1160254001`: ComposableNodeContent = composableLambdaInstance(
            key = 1160254001,
            tracked = false
        ) { node: ToolPkgComposeDslNode,
            renderNode: (String, Any?) -> Unit,
            path: String,
            modifierFromProps: @Composable (Modifier, Map<String, Any?>) -> Modifier,
            `$composer`: Composer,
            `$changed`: Int ->
            sourceInformation(`$composer`, "CN(node,onAction,nodePath,modifierResolver)71@10708L79:ToolPkgComposeDslGeneratedRegistry.kt#ua790s")
            if (isTraceInProgress()) {
                traceEventStart(1160254001, `$changed`, -1, "com.ai.assistance.operit.ui.common.composedsl.ComposableSingletons\$ToolPkgComposeDslGeneratedRegistryKt.lambda\$1160254001.<anonymous> (ToolPkgComposeDslGeneratedRegistry.kt:71)")
            }
            // The flags are masked with 0x1ffe exactly as for the primary tab row renderers, so
            // both tab row types receive the flags the same way.
            renderSecondaryScrollableTabRowNode(node, renderNode, path, modifierFromProps, `$composer`, `$changed` and 0x1ffe)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } as ComposableNodeContent

    /**
     * Forwards to renderSecondaryTabRowNode. This is the last of the eleven entries, and its key
     * doubles as its trace id.
     */
    private val `lambda$1445389904`: ComposableNodeContent = composableLambdaInstance(
            key = 1445389904,
            tracked = false
        ) { node: ToolPkgComposeDslNode,
            renderNode: (String, Any?) -> Unit,
            path: String,
            modifierFromProps: @Composable (Modifier, Map<String, Any?>) -> Modifier,
            `$composer`: Composer,
            `$changed`: Int ->
            sourceInformation(`$composer`, "CN(node,onAction,nodePath,modifierResolver)72@10880L69:ToolPkgComposeDslGeneratedRegistry.kt#ua790s")
            if (isTraceInProgress()) {
                traceEventStart(1445389904, `$changed`, -1, "com.ai.assistance.operit.ui.common.composedsl.ComposableSingletons\$ToolPkgComposeDslGeneratedRegistryKt.lambda\$1445389904.<anonymous> (ToolPkgComposeDslGeneratedRegistry.kt:72)")
            }
            // After this call, the guarded traceEventEnd closes the section opened above when
            // tracing is active.
            renderSecondaryTabRowNode(node, renderNode, path, modifierFromProps, `$composer`, `$changed` and 0x1ffe)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } as ComposableNodeContent
}
