/*
 * Hosts a tool package's script-driven Compose screen: a JavaScript module renders a node tree,
 * and the screen draws it with registered node renderers and sends UI events back to the script.
 * The screen composable keeps all shared state in remembered MutableState holders and passes the
 * same holders to every top-level function here, so these functions share no state of their own.
 * The first load goes through the render mutex. Fire-and-forget dispatches chain through
 * pendingTreeRerenderJob, so each launched job joins the one before it and they run in the order
 * they were issued. Every action or text-input run first drains the queued text inputs into the
 * script, then calls the script again to render a fresh tree.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.javascript.JsEngine
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslNode
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslRenderResult
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Text-input syncs waiting to reach the script; completed (dropped) when the screen goes away. */
class ComposeDslTextInputDispatchQueue {
    /**
     * Keyed by the script function that receives the text. Overwriting an existing key keeps its
     * first position, because LinkedHashMap keeps insertion order on replace, so drains replay
     * keys in the order they were first edited.
     */
    private val pending = LinkedHashMap<String, String>()

    @Synchronized
    fun offer(key: String, value: String) {
        // Only the newest text per key survives. Two edits to the same key before a drain produce
        // one script call, not two.
        pending[key] = value
    }

    @Synchronized
    fun drain(): Map<String, String> = LinkedHashMap(pending).also { pending.clear() }

    @Synchronized
    fun completeAll() {
        // Drops queued values without sending them to the script.
        pending.clear()
    }
}

/** Runs the script's render function and turns its result into the node tree. */
private fun renderTree(
    jsEngine: JsEngine,
    script: String,
    routeInstanceId: String,
    screenPath: String?,
    currentLanguage: String,
    fallbackTitle: String?
): ToolPkgComposeDslRenderResult =
    ToolPkgComposeDslRenderResult.fromScript(
        jsEngine.executeScriptFunction(
            script,
            "render",
            mapOf("language" to currentLanguage, "routeInstanceId" to routeInstanceId, "screenPath" to screenPath)
        ),
        fallbackTitle
    )

/**
 * Loads the UI module's script (once) and renders its node tree on the package's engine; errors
 * end up in [errorMessage].
 */
suspend fun render(
    renderMutex: Mutex,
    textInputDispatchQueue: ComposeDslTextInputDispatchQueue,
    containerPackageName: String,
    uiModuleId: String,
    pendingTreeRerenderJob: MutableState<Job?>,
    isLoading: MutableState<Boolean>,
    dispatchingCount: MutableState<Int>,
    isDispatching: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    script: MutableState<String?>,
    packageManager: PackageManager,
    scriptScreenPath: MutableState<out String?>,
    renderResult: MutableState<ToolPkgComposeDslRenderResult?>,
    jsEngine: JsEngine,
    routeInstanceId: String,
    executionContextKey: String,
    currentLanguage: String,
    fallbackTitle: String?
) {
    // Holding the lock keeps this load from overlapping flushTextInputSyncsAndRerender, which
    // takes the same mutex.
    renderMutex.withLock {
        // The spinner shows only before the first tree exists. Later renders keep the old tree on
        // screen while they run.
        isLoading.value = renderResult.value == null
        try {
            // The module source is read from the package manager only while the cached script is
            // null. After the first successful read, every later call reuses it.
            val source = script.value ?: withContext(Dispatchers.IO) {
                packageManager.readToolPkgUiModuleScript(containerPackageName, uiModuleId)
            }.also { script.value = it }
            // Script execution runs on the IO dispatcher, and the state write happens back on the
            // caller's context.
            renderResult.value = withContext(Dispatchers.IO) {
                renderTree(jsEngine, source, routeInstanceId, scriptScreenPath.value, currentLanguage, fallbackTitle)
            }
            errorMessage.value = null
        } catch (e: Exception) {
            // Falls back to the exception's class name when it has no message, so a failed render
            // still shows some text.
            errorMessage.value = e.message ?: e.javaClass.simpleName
        } finally {
            // Cleared on success and on failure alike, so a failed load does not leave the spinner
            // up.
            isLoading.value = false
        }
    }
}

/**
 * Sends a UI action to the script: calls the script function named [actionId] with the event
 * payload (and any text inputs still queued), then renders the tree again. Each dispatch draws a
 * ticket; finished tickets go into [settledDispatchTickets].
 */
fun dispatchAction(
    scope: CoroutineScope,
    routeInstanceId: String,
    containerPackageName: String,
    uiModuleId: String,
    jsEngine: JsEngine,
    settledDispatchTickets: MutableSet<Long>,
    textInputDispatchQueue: ComposeDslTextInputDispatchQueue,
    pendingTreeRerenderJob: MutableState<Job?>,
    nextDispatchTicket: MutableState<Long>,
    dispatchingCount: MutableState<Int>,
    isDispatching: MutableState<Boolean>,
    executionContextKey: String,
    currentLanguage: String,
    scriptScreenPath: MutableState<out String?>,
    renderResult: MutableState<ToolPkgComposeDslRenderResult?>,
    errorMessage: MutableState<String?>,
    fallbackTitle: String?,
    script: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    actionId: String,
    eventPayload: Any?
) {
    // Without a loaded script, the action is dropped before any ticket is drawn, so the dispatch
    // counters stay unchanged.
    val source = script.value ?: return
    val ticket = beginDispatch(nextDispatchTicket, dispatchingCount, isDispatching)
    // Takes the previous job before replacing it. The new job waits for it, which serializes
    // dispatches and text-input runs in issue order.
    val previous = pendingTreeRerenderJob.value
    pendingTreeRerenderJob.value = scope.launch {
        try {
            // The join sits inside the try, so the ticket is settled even if this job is cancelled
            // while it waits.
            previous?.join()
            reportingErrors(errorMessage) {
                renderResult.value = withContext(Dispatchers.IO) {
                    // Queued text inputs reach the script before the action, so the action's
                    // handler sees the latest field values. The same map is also passed to it as
                    // "inputs".
                    val inputs = applyTextInputs(jsEngine, source, textInputDispatchQueue.drain())
                    jsEngine.executeScriptFunction(source, actionId, mapOf("payload" to eventPayload, "inputs" to inputs))
                    renderTree(jsEngine, source, routeInstanceId, scriptScreenPath.value, currentLanguage, fallbackTitle)
                }
            }
        } finally {
            // Runs whether the script call succeeded, failed or was cancelled, so dispatchingCount
            // returns to its earlier value.
            endDispatch(ticket, settledDispatchTickets, dispatchingCount, isDispatching)
        }
    }
}

/** Draws the next dispatch ticket and counts the dispatch as running. */
private fun beginDispatch(nextDispatchTicket: MutableState<Long>, dispatchingCount: MutableState<Int>, isDispatching: MutableState<Boolean>): Long {
    // Tickets start at 0 and rise by one per dispatch. For example, with nextDispatchTicket at 4,
    // this dispatch gets ticket 4 and the next one gets 5.
    val ticket = nextDispatchTicket.value
    nextDispatchTicket.value = ticket + 1
    dispatchingCount.value += 1
    // Set on every begin. Only endDispatch can turn it off, and only when the count reaches zero.
    isDispatching.value = true
    return ticket
}

/** Records [ticket] as settled; [isDispatching] stays on while other dispatches run. */
private fun endDispatch(ticket: Long, settledDispatchTickets: MutableSet<Long>, dispatchingCount: MutableState<Int>, isDispatching: MutableState<Boolean>) {
    // Tickets are added in completion order, which can differ from issue order when an awaited
    // dispatch runs beside the chained ones.
    settledDispatchTickets += ticket
    dispatchingCount.value -= 1
    // For example, with two dispatches running the count goes from 2 to 1 and the bar stays on.
    // The last one takes it from 1 to 0 and turns the bar off.
    isDispatching.value = dispatchingCount.value > 0
}

/** Runs [block], clearing [errorMessage] after it succeeds; a failure (not a cancellation) goes into it and gives null. */
private inline fun <T> reportingErrors(errorMessage: MutableState<String?>, block: () -> T): T? =
    try {
        block().also { errorMessage.value = null }
    } catch (e: Exception) {
        // Cancellation is rethrown rather than shown as an error, so cancelling the enclosing job
        // still stops it.
        if (e is kotlinx.coroutines.CancellationException) throw e
        errorMessage.value = e.message ?: e.javaClass.simpleName
        null
    }

/** Runs each queued text-input sync: the script function named by the key gets the text as payload. */
private fun applyTextInputs(jsEngine: JsEngine, source: String, inputs: Map<String, String>): Map<String, String> {
    // Each key is called as a script function with its own text as "payload" and the whole batch
    // as "inputs". An empty map makes no calls.
    inputs.forEach { (key, value) -> jsEngine.executeScriptFunction(source, key, mapOf("payload" to value, "inputs" to inputs)) }
    // Returns the same map so callers can forward it to the action as "inputs".
    return inputs
}

/**
 * Like [dispatchAction], but suspends until the script function has run and the tree is rendered
 * again, and returns what the function returned (null on error or for a null [actionId]).
 */
suspend fun dispatchActionAwait(
    scope: CoroutineScope,
    routeInstanceId: String,
    containerPackageName: String,
    uiModuleId: String,
    jsEngine: JsEngine,
    settledDispatchTickets: MutableSet<Long>,
    textInputDispatchQueue: ComposeDslTextInputDispatchQueue,
    pendingTreeRerenderJob: MutableState<Job?>,
    nextDispatchTicket: MutableState<Long>,
    dispatchingCount: MutableState<Int>,
    isDispatching: MutableState<Boolean>,
    executionContextKey: String,
    currentLanguage: String,
    scriptScreenPath: MutableState<out String?>,
    renderResult: MutableState<ToolPkgComposeDslRenderResult?>,
    errorMessage: MutableState<String?>,
    fallbackTitle: String?,
    script: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    actionId: String?,
    eventPayload: Any?
): Any? {
    // A null or blank id returns null at once, without a ticket or a render.
    val id = actionId?.ifBlank { null } ?: return null
    val source = script.value ?: return null
    val ticket = beginDispatch(nextDispatchTicket, dispatchingCount, isDispatching)
    // Unlike dispatchAction, this runs in the caller's coroutine and does not join
    // pendingTreeRerenderJob. It can therefore run alongside a queued chained dispatch.
    return try {
        reportingErrors(errorMessage) {
            // Both the action result and the new tree come out of a single IO block, so the tree
            // reflects the state after the action ran.
            val (result, tree) = withContext(Dispatchers.IO) {
                val inputs = applyTextInputs(jsEngine, source, textInputDispatchQueue.drain())
                val result = jsEngine.executeScriptFunction(source, id, mapOf("payload" to eventPayload, "inputs" to inputs))
                result to renderTree(jsEngine, source, routeInstanceId, scriptScreenPath.value, currentLanguage, fallbackTitle)
            }
            // The tree is published on the caller's context, and only after both script calls
            // succeed.
            renderResult.value = tree
            result
        }
    } finally {
        endDispatch(ticket, settledDispatchTickets, dispatchingCount, isDispatching)
    }
}

/**
 * A text field changed: queues its text under [key] (the script function that takes it) and runs
 * the queued syncs, then renders the tree again. Later edits replace queued ones of the same key.
 */
fun dispatchTextInputAction(
    textInputDispatchQueue: ComposeDslTextInputDispatchQueue,
    scope: CoroutineScope,
    routeInstanceId: String,
    containerPackageName: String,
    uiModuleId: String,
    jsEngine: JsEngine,
    settledDispatchTickets: MutableSet<Long>,
    pendingTreeRerenderJob: MutableState<Job?>,
    nextDispatchTicket: MutableState<Long>,
    dispatchingCount: MutableState<Int>,
    isDispatching: MutableState<Boolean>,
    executionContextKey: String,
    currentLanguage: String,
    scriptScreenPath: MutableState<String>,
    renderResult: MutableState<ToolPkgComposeDslRenderResult?>,
    errorMessage: MutableState<String?>,
    fallbackTitle: String,
    script: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    key: String,
    value: String
) {
    // The text is queued even when no script is loaded yet, so it stays pending until a later
    // drain sends it.
    textInputDispatchQueue.offer(key, value)
    // Without a script, the edit stays queued and no ticket is drawn.
    val source = script.value ?: return
    val ticket = beginDispatch(nextDispatchTicket, dispatchingCount, isDispatching)
    val previous = pendingTreeRerenderJob.value
    pendingTreeRerenderJob.value = scope.launch {
        // Waits for the earlier chained job. For example, after typing "a" then "ab" quickly, the
        // first job drains {key: "ab"} and the second drains an empty map and only re-renders.
        previous?.join()
        try {
            reportingErrors(errorMessage) {
                renderResult.value = withContext(Dispatchers.IO) {
                    // Text inputs are sent without an action call, and the tree is rendered
                    // afterwards so it shows the script's reaction to the new text.
                    applyTextInputs(jsEngine, source, textInputDispatchQueue.drain())
                    renderTree(jsEngine, source, routeInstanceId, scriptScreenPath.value, currentLanguage, fallbackTitle)
                }
            }
        } finally {
            endDispatch(ticket, settledDispatchTickets, dispatchingCount, isDispatching)
        }
    }
}

/** Sends every queued text-input sync to the script now (under the render lock) and renders again. */
fun flushTextInputSyncsAndRerender(
    scope: CoroutineScope,
    textInputDispatchQueue: ComposeDslTextInputDispatchQueue,
    pendingTreeRerenderJob: MutableState<Job?>,
    renderMutex: Mutex,
    jsEngine: JsEngine,
    containerPackageName: String,
    uiModuleId: String,
    routeInstanceId: String,
    executionContextKey: String,
    currentLanguage: String,
    scriptScreenPath: MutableState<String>,
    renderResult: MutableState<ToolPkgComposeDslRenderResult?>,
    errorMessage: MutableState<String?>,
    fallbackTitle: String,
    script: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    isDispatching: MutableState<Boolean>
) {
    val source = script.value ?: return
    val previous = pendingTreeRerenderJob.value
    // This path draws no ticket and leaves isDispatching untouched, so no progress bar appears
    // while it runs.
    pendingTreeRerenderJob.value = scope.launch {
        previous?.join()
        // The lock is taken after joining the chain, so this flush runs after earlier dispatches
        // and never overlaps a render call.
        renderMutex.withLock {
            reportingErrors(errorMessage) {
                renderResult.value = withContext(Dispatchers.IO) {
                    applyTextInputs(jsEngine, source, textInputDispatchQueue.drain())
                    renderTree(jsEngine, source, routeInstanceId, scriptScreenPath.value, currentLanguage, fallbackTitle)
                }
            }
        }
    }
}

/** The screen's dispatch entry points under the screen's name, for callers that pass "payload". */
object ToolPkgComposeDslToolScreen {
    /**
     * Passes payload through as eventPayload and returns immediately after launching the chained
     * job.
     */
    fun dispatchAction(
        scope: CoroutineScope, routeInstanceId: String, containerPackageName: String, uiModuleId: String,
        jsEngine: JsEngine, settledDispatchTickets: MutableSet<Long>, textInputDispatchQueue: ComposeDslTextInputDispatchQueue,
        pendingTreeRerenderJob: MutableState<Job?>, nextDispatchTicket: MutableState<Long>, dispatchingCount: MutableState<Int>,
        isDispatching: MutableState<Boolean>, executionContextKey: String, currentLanguage: String,
        scriptScreenPath: MutableState<out String?>, renderResult: MutableState<ToolPkgComposeDslRenderResult?>,
        errorMessage: MutableState<String?>, fallbackTitle: String?, script: MutableState<String?>,
        isLoading: MutableState<Boolean>, actionId: String, payload: Any?
    ) = com.ai.assistance.operit.ui.common.composedsl.dispatchAction(
        scope, routeInstanceId, containerPackageName, uiModuleId, jsEngine, settledDispatchTickets, textInputDispatchQueue,
        pendingTreeRerenderJob, nextDispatchTicket, dispatchingCount, isDispatching, executionContextKey, currentLanguage,
        scriptScreenPath, renderResult, errorMessage, fallbackTitle, script, isLoading, actionId, payload
    )

    /**
     * The actionId here is non-null, but a blank one still returns null.
     */
    suspend fun dispatchActionAwait(
        scope: CoroutineScope, routeInstanceId: String, containerPackageName: String, uiModuleId: String,
        jsEngine: JsEngine, settledDispatchTickets: MutableSet<Long>, textInputDispatchQueue: ComposeDslTextInputDispatchQueue,
        pendingTreeRerenderJob: MutableState<Job?>, nextDispatchTicket: MutableState<Long>, dispatchingCount: MutableState<Int>,
        isDispatching: MutableState<Boolean>, executionContextKey: String, currentLanguage: String,
        scriptScreenPath: MutableState<out String?>, renderResult: MutableState<ToolPkgComposeDslRenderResult?>,
        errorMessage: MutableState<String?>, fallbackTitle: String?, script: MutableState<String?>,
        isLoading: MutableState<Boolean>, actionId: String, payload: Any?
    ): Any? = com.ai.assistance.operit.ui.common.composedsl.dispatchActionAwait(
        scope, routeInstanceId, containerPackageName, uiModuleId, jsEngine, settledDispatchTickets, textInputDispatchQueue,
        pendingTreeRerenderJob, nextDispatchTicket, dispatchingCount, isDispatching, executionContextKey, currentLanguage,
        scriptScreenPath, renderResult, errorMessage, fallbackTitle, script, isLoading, actionId, payload
    )
}

/** The key of an item of a lazy list node: its "key" property, else its place in the tree. */
fun lazyItemRenderKey(node: ToolPkgComposeDslNode, nodePath: String, index: Int): Any =
    node.props["key"]?.toString() ?: "$nodePath/$index"

/**
 * Draws one node of the tree (and its children) with the renderer the registry binds to its kind;
 * a kind the registry lacks is drawn as a column of its children.
 */
@Composable
fun renderComposeDslNode(node: ToolPkgComposeDslNode, onAction: (String, Any?) -> Unit, path: String) {
    // Kinds not found in the registry fall back to the "Column" renderer. getValue throws if no
    // "Column" entry is present.
    val renderer = toolPkgComposeDslNodeRenderers[node.type] ?: toolPkgComposeDslNodeRenderers.getValue("Column")
    renderer(node, onAction, path, toolPkgComposeDslModifierResolver)
}

/**
 * A tool package's Compose DSL screen: runs the UI module's script on its own engine, draws the
 * node tree it renders, and sends each button press or edit back to the script.
 */
@Composable
fun ToolPkgComposeDslToolScreen(containerPackageName: String, uiModuleId: String, fallbackTitle: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each of these remember blocks runs once per composition of the screen. Recompositions reuse
    // the same engine, mutex, queue and state holders.
    val packageManager = remember { AIToolHandler.getInstance(context).getOrCreatePackageManager() }
    val routeInstanceId = remember { UUID.randomUUID().toString() }
    // For example, package "p", module "m" and route "r" give "p#ui#m#r". It changes whenever the
    // package or module changes, which keys the dispose effect below.
    val executionContextKey = "$containerPackageName#ui#$uiModuleId#$routeInstanceId"
    val jsEngine = remember { JsEngine(context) }
    // Read on every composition, but onAction and onTextInput capture the value from the first
    // composition only.
    val currentLanguage = Locale.getDefault().language
    val renderMutex = remember { Mutex() }
    val textInputDispatchQueue = remember { ComposeDslTextInputDispatchQueue() }
    val pendingTreeRerenderJob = remember { mutableStateOf<Job?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    val dispatchingCount = remember { mutableStateOf(0) }
    val isDispatching = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val script = remember { mutableStateOf<String?>(null) }
    val scriptScreenPath = remember { mutableStateOf("") }
    val renderResult = remember { mutableStateOf<ToolPkgComposeDslRenderResult?>(null) }
    // A plain set, not Compose state, so adding tickets does not trigger recomposition.
    val settledDispatchTickets = remember { mutableSetOf<Long>() }
    val nextDispatchTicket = remember { mutableStateOf(0L) }
    // Shared by the initial render and the on-load dispatcher below.
    val hasDispatchedInitialOnLoad = remember { mutableStateOf(false) }

    // Built once with the state holders above. Later recompositions reuse these callbacks along
    // with their captured package, module and language.
    val onAction = remember {
        toolPkgComposeDslDispatchActionReference(
            scope, routeInstanceId, containerPackageName, uiModuleId, jsEngine, settledDispatchTickets,
            textInputDispatchQueue, pendingTreeRerenderJob, nextDispatchTicket, dispatchingCount, isDispatching,
            executionContextKey, currentLanguage, scriptScreenPath, renderResult, errorMessage, fallbackTitle, script, isLoading
        )
    }
    val onTextInput = remember {
        toolPkgComposeDslTextInputActionReference(
            textInputDispatchQueue, scope, routeInstanceId, containerPackageName, uiModuleId, jsEngine, settledDispatchTickets,
            pendingTreeRerenderJob, nextDispatchTicket, dispatchingCount, isDispatching, executionContextKey, currentLanguage,
            scriptScreenPath, renderResult, errorMessage, fallbackTitle, script, isLoading
        )
    }
    val pendingFilePickerLaunch = remember { mutableStateOf<ComposeDslPendingFilePickerLaunch?>(null) }
    val pendingCameraCapture = remember { mutableStateOf<ComposeDslPendingCameraCapture?>(null) }
    // Restarts only when the package or module changes, not on ordinary recomposition.
    LaunchedEffect(containerPackageName, uiModuleId) {
        toolPkgComposeDslInitialRender(
            hasDispatchedInitialOnLoad, renderMutex, textInputDispatchQueue, containerPackageName, uiModuleId,
            pendingTreeRerenderJob, isLoading, dispatchingCount, isDispatching, errorMessage, script, packageManager,
            scriptScreenPath, renderResult, jsEngine, routeInstanceId, executionContextKey, currentLanguage, fallbackTitle
        )
    }
    val result = renderResult.value
    // Keyed on whether a root exists, so it runs at start and again each time the tree appears or
    // disappears, not on every new tree.
    LaunchedEffect(result?.root != null) {
        // A new holder seeded from the current screen path. Writes to it do not reach
        // scriptScreenPath.
        val pathState: MutableState<String?> = mutableStateOf(scriptScreenPath.value)
        InitialOnLoadDispatcher(
            result?.root, result?.onLoadActionId, hasDispatchedInitialOnLoad, scope, routeInstanceId, containerPackageName,
            uiModuleId, jsEngine, settledDispatchTickets, textInputDispatchQueue, pendingTreeRerenderJob, nextDispatchTicket,
            dispatchingCount, isDispatching, executionContextKey, currentLanguage, pathState, renderResult, errorMessage,
            fallbackTitle, script, isLoading
        )()
    }
    // Keyed on the execution context key, so disposal runs when the screen leaves composition or
    // when the package or module changes.
    DisposableEffect(executionContextKey) {
        ToolPkgComposeDslDisposeEffect(
            executionContextKey, textInputDispatchQueue, {}, routeInstanceId, packageManager, jsEngine,
            pendingFilePickerLaunch, pendingCameraCapture, pendingTreeRerenderJob
        )
    }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        // Stays visible while any ticketed dispatch is still running, including awaited ones.
        if (isDispatching.value) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        when {
            // The spinner shows only before the first tree exists. When loading has finished and
            // there is still no root, nothing is drawn below the error text.
            isLoading.value && result == null -> CircularProgressIndicator()
            // Text fields in the tree read the text-input callback from this composition local.
            // The root path "root" seeds the node paths used by lazyItemRenderKey.
            result?.root != null -> CompositionLocalProvider(LocalComposeDslTextInput provides onTextInput) {
                renderComposeDslNode(result.root, onAction, "root")
            }
        }
    }
}
