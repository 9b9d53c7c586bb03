/*
 * Turns a tree of ToolPkgComposeDslNode values, built by a package script, into Material 3 Compose
 * widgets. Each public render function reads text, flags, dp sizes and action ids from the node's
 * props, and builds its modifier through the given resolver. It recurses into children through
 * renderComposeDslNode with paths of the form "parent/index". Clicks, toggles and edits go back to
 * the script through onAction as (action id, payload); text edits can go through
 * LocalComposeDslTextInput instead. The only state kept here is per-composition remembered state:
 * text fields, snackbar hosts, drawers and time pickers.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DismissibleDrawerSheet
import androidx.compose.material3.DismissibleNavigationDrawer
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedAssistChip
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ElevatedFilterChip
import androidx.compose.material3.ElevatedSuggestionChip
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilledIconToggleButton
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.FilledTonalIconToggleButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.LargeFloatingActionButton
import androidx.compose.material3.LeadingIconTab
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MediumTopAppBar
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.OutlinedIconToggleButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PermanentDrawerSheet
import androidx.compose.material3.PermanentNavigationDrawer
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SecondaryScrollableTabRow
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TimePicker
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslNode

// The 88 node renderers the generated registry binds (ToolPkgComposeDslGeneratedRegistry*.kt).
// Each takes (node, onAction, nodePath, modifierResolver); the node's "props" choose text, actions
// ("onClick", "onCheckedChange", "onValueChange", ...) and state, its "children" the content.

/** Sends text-field edits to the script as text-input syncs; null where no screen provides them. */
val LocalComposeDslTextInput = compositionLocalOf<((String, String) -> Unit)?> { null }

/** Applies the layout props every node accepts (fillMaxWidth, fillMaxSize, padding, width, height, size). */
val toolPkgComposeDslModifierResolver: @Composable (Modifier, Map<String, Any?>) -> Modifier = { base, props ->
    var modifier = base
    if (props["fillMaxWidth"] == true) modifier = modifier.fillMaxWidth()
    if (props["fillMaxSize"] == true) modifier = modifier.fillMaxSize()
    (props["padding"] as? Number)?.let { modifier = modifier.padding(it.toInt().dp) }
    (props["width"] as? Number)?.let { modifier = modifier.width(it.toInt().dp) }
    (props["height"] as? Number)?.let { modifier = modifier.height(it.toInt().dp) }
    (props["size"] as? Number)?.let { modifier = modifier.size(it.toInt().dp) }
    modifier
}

/** The action callback the renderers take: (script action id, payload). */
typealias DslAction = (String, Any) -> Unit

/** The modifier resolver the renderers take: (base modifier, node props) to the node's modifier. */
typealias DslModifiers = @Composable (Modifier, Map<String, Any>) -> Modifier

/**
 * Converts the prop with toString, so a number 3 becomes "3". A missing or null prop gives ""
 * rather than "null", because the null passes through the safe call to orEmpty.
 */
private fun ToolPkgComposeDslNode.text(name: String = "text"): String = props[name]?.toString().orEmpty()
/**
 * Only a real Boolean counts. A string "true" or a number 1 fails the cast and yields the default,
 * so an "enabled" given as text still reads as true.
 */
private fun ToolPkgComposeDslNode.flag(name: String, default: Boolean = false): Boolean = props[name] as? Boolean ?: default
/**
 * Any Number is truncated by toInt, so 12.7 becomes 12.dp; a missing or non-numeric prop gives the
 * default.
 */
private fun ToolPkgComposeDslNode.dp(name: String, default: Int = 0) = ((props[name] as? Number)?.toInt() ?: default).dp
/**
 * A missing or blank action id becomes null, which every caller reads as "no handler". So a node
 * with onClick set to "" sends nothing.
 */
private fun ToolPkgComposeDslNode.actionId(event: String): String? = props[event]?.toString()?.ifBlank { null }

/** Calls the script action named by [event] (if any) with [value], by default the node's "payload". */
private fun ToolPkgComposeDslNode.fire(onAction: DslAction, event: String = "onClick", value: Any? = props["payload"]) {
    // The payload is [value], or an empty map when value is null, because DslAction takes a
    // non-null Any. For toggles the caller passes the new Boolean, so checking a box sends (id,
    // true) instead of the node's "payload".
    actionId(event)?.let { onAction(it, value ?: emptyMap<String, Any?>()) }
}

/**
 * Null-valued props are dropped before the cast, because DslModifiers declares Map<String, Any>.
 * The chain starts from a fresh Modifier, so a node's modifier comes only from the resolver and
 * whatever the renderer chains after it.
 */
@Suppress("UNCHECKED_CAST")
@Composable
private fun ToolPkgComposeDslNode.mod(resolver: DslModifiers): Modifier =
    resolver(Modifier, props.filterValues { it != null } as Map<String, Any>)

/** The callback for children and list items, which may report a null payload (sent as an empty map). */
private fun DslAction.acceptingNull(): (String, Any?) -> Unit = { id, payload -> this(id, payload ?: emptyMap<String, Any?>()) }

@Composable
private fun Children(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, from: Int = 0) {
    // Child paths use the index in the full children list. With from = 1 the second child still
    // gets the path "root/1", so paths stay the same whether or not the first child is drawn
    // elsewhere.
    val forward = onAction.acceptingNull()
    // Indices below [from] are skipped instead of slicing the list, so that each child keeps its
    // original index in its path.
    node.children.forEachIndexed { index, child -> if (index >= from) renderComposeDslNode(child, forward, "$nodePath/$index") }
}

@Composable
private fun Child(node: ToolPkgComposeDslNode, index: Int, onAction: DslAction, nodePath: String) {
    // getOrNull turns a missing child into nothing drawn, so a badge or drawer slot with no
    // children stays empty instead of throwing.
    node.children.getOrNull(index)?.let { renderComposeDslNode(it, onAction.acceptingNull(), "$nodePath/$index") }
}

/**
 * The keys are lowercase and NodeIcon lowercases the name before lookup, so "Search" and "search"
 * both match. Any other name falls back to the Info icon.
 */
private val iconsByName: Map<String, ImageVector> = mapOf(
    "add" to Icons.Default.Add, "back" to Icons.Default.ArrowBack, "check" to Icons.Default.Check,
    "close" to Icons.Default.Close, "delete" to Icons.Default.Delete, "edit" to Icons.Default.Edit,
    "favorite" to Icons.Default.Favorite, "home" to Icons.Default.Home, "info" to Icons.Default.Info,
    "menu" to Icons.Default.Menu, "refresh" to Icons.Default.Refresh, "search" to Icons.Default.Search,
    "settings" to Icons.Default.Settings, "star" to Icons.Default.Star
)

@Composable
private fun NodeIcon(node: ToolPkgComposeDslNode, modifier: Modifier = Modifier) {
    // "icon" wins; "name" is used only when "icon" is missing or blank. For example, no icon and a
    // name of "Home" gives "home", which shows the Home icon. With neither prop the description is
    // "".
    val name = node.text("icon").ifBlank { node.text("name") }.lowercase()
    Icon(iconsByName[name] ?: Icons.Default.Info, contentDescription = node.props["contentDescription"]?.toString() ?: name, modifier = modifier)
}

/** Icon (if "icon" is set), else the text, else the children. */
@Composable
private fun Content(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String) {
    // The icon takes precedence over the text, so a button with both props shows only the icon.
    // With neither prop, the node's children form the content.
    when {
        node.props["icon"] != null -> NodeIcon(node)
        node.props["text"] != null -> Text(node.text())
        else -> Children(node, onAction, nodePath)
    }
}

/**
 * Returns null rather than an empty lambda, so that Material slots leave out the icon space
 * entirely when no "icon" prop is set.
 */
private fun optionalIcon(node: ToolPkgComposeDslNode): (@Composable () -> Unit)? =
    if (node.props["icon"] != null) { { NodeIcon(node) } } else null

@Composable
private fun TextInput(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifier: Modifier, outlined: Boolean) {
    // The text lives locally, keyed by nodePath, so typing shows at once without waiting for the
    // script to echo it. A node that moves to another path starts fresh from its "value" prop.
    val value = remember(nodePath) { mutableStateOf(node.text("value")) }
    // Keyed on the prop, so a new value from the script replaces the local text. If the script
    // keeps sending the same value, local edits remain, and a null value never clears the field.
    LaunchedEffect(node.props["value"]) { node.props["value"]?.let { value.value = it.toString() } }
    val textInput = LocalComposeDslTextInput.current
    // The local state is updated first. If an onValueChange action exists, the raw text goes to
    // the screen's text-input sink when one is provided, and to onAction otherwise. Without an
    // action id the edit stays local.
    val onValueChange: (String) -> Unit = { text ->
        value.value = text
        node.actionId("onValueChange")?.let { id -> textInput?.invoke(id, text) ?: onAction(id, text) }
    }
    val label = node.props["label"]?.toString()?.let { @Composable { Text(it) } }
    val placeholder = node.props["placeholder"]?.toString()?.let { @Composable { Text(it) } }
    // singleLine defaults to true, so a multi-line field needs singleLine set to a Boolean false.
    val singleLine = node.flag("singleLine", true)
    // Both variants share the same state, callbacks, label, placeholder and optional leading icon;
    // only the field's style differs.
    if (outlined) OutlinedTextField(value.value, onValueChange, modifier, label = label, placeholder = placeholder, singleLine = singleLine, leadingIcon = optionalIcon(node))
    else TextField(value.value, onValueChange, modifier, label = label, placeholder = placeholder, singleLine = singleLine, leadingIcon = optionalIcon(node))
}

// ---- layout ----

@Composable
fun renderColumnNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // "spacing" puts that many dp between children; it is 0 when missing.
    Column(node.mod(modifierResolver), verticalArrangement = Arrangement.spacedBy(node.dp("spacing"))) { Children(node, onAction, nodePath) }
}

@Composable
fun renderRowNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // Children are always centered vertically, whatever the props say.
    Row(node.mod(modifierResolver), horizontalArrangement = Arrangement.spacedBy(node.dp("spacing")), verticalAlignment = Alignment.CenterVertically) {
        Children(node, onAction, nodePath)
    }
}

@Composable
fun renderBoxNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    Box(node.mod(modifierResolver)) { Children(node, onAction, nodePath) }
}

@Composable
fun renderBoxWithConstraintsNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    BoxWithConstraints(node.mod(modifierResolver)) { Children(node, onAction, nodePath) }
}

@Composable
fun renderSpacerNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // Without height or width props both are 0.dp, so the spacer takes size only from these props
    // or from the resolver.
    Spacer(node.mod(modifierResolver).height(node.dp("height")).width(node.dp("width")))
}

@Composable
fun renderLazyColumnNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    val items: List<Any?> = node.children
    // Both the item builder and the key see the children as the same List<Any?>. The key lambda
    // casts each item back to a node and combines it with nodePath and index through
    // lazyItemRenderKey.
    val item = LazyColumnItemsIndexedItem(items, nodePath, onAction.acceptingNull())
    // The height cap gives the lazy list a finite bound when its parent is vertically unbounded. A
    // lazy column measured with an infinite maximum height fails in Compose.
    LazyColumn(node.mod(modifierResolver).heightIn(max = 2000.dp), verticalArrangement = Arrangement.spacedBy(node.dp("spacing"))) {
        items(
            count = items.size,
            key = LazyColumnItemsIndexedKey({ index, item -> lazyItemRenderKey(item as ToolPkgComposeDslNode, nodePath, index) }, items),
            contentType = LazyColumnItemsIndexedContentType(items)
        ) { index -> item(this, index) }
    }
}

@Composable
fun renderLazyRowNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    val items: List<Any?> = node.children
    val item = LazyRowItemsIndexedItem(items, nodePath, onAction.acceptingNull())
    LazyRow(node.mod(modifierResolver), horizontalArrangement = Arrangement.spacedBy(node.dp("spacing"))) {
        items(
            count = items.size,
            key = LazyRowItemsIndexedKey({ index, item -> lazyItemRenderKey(item as ToolPkgComposeDslNode, nodePath, index) }, items),
            contentType = LazyRowItemsIndexedContentType(items)
        ) { index -> item(this, index) }
    }
}

@Composable
fun renderSurfaceNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // Surface stacks its content like a Box, so the children are wrapped in a Column to lay them
    // out top to bottom.
    Surface(node.mod(modifierResolver), tonalElevation = node.dp("tonalElevation")) { Column { Children(node, onAction, nodePath) } }
}

@Composable
fun renderCardNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The fixed 12.dp inner padding is separate from any "padding" prop, which the resolver
    // applies outside the card.
    Card(node.mod(modifierResolver)) { Column(Modifier.padding(12.dp)) { Children(node, onAction, nodePath) } }
}

@Composable
fun renderElevatedCardNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    ElevatedCard(node.mod(modifierResolver)) { Column(Modifier.padding(12.dp)) { Children(node, onAction, nodePath) } }
}

@Composable
fun renderOutlinedCardNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    OutlinedCard(node.mod(modifierResolver)) { Column(Modifier.padding(12.dp)) { Children(node, onAction, nodePath) } }
}

@Composable
fun renderMaterialThemeNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    MaterialTheme { Box(node.mod(modifierResolver)) { Children(node, onAction, nodePath) } }
}

@Composable
fun renderProvideTextStyleNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // "title" maps to titleLarge and "label" to labelMedium; anything else, including a missing
    // style, provides bodyMedium and overrides any outer style.
    val style = when (node.props["style"]) {
        "title" -> MaterialTheme.typography.titleLarge
        "label" -> MaterialTheme.typography.labelMedium
        else -> MaterialTheme.typography.bodyMedium
    }
    ProvideTextStyle(style) { Box(node.mod(modifierResolver)) { Children(node, onAction, nodePath) } }
}

@Composable
fun renderSelectionContainerNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // Text in the children becomes selectable; the Column stacks them, since the container itself
    // does not arrange them.
    SelectionContainer(node.mod(modifierResolver)) { Column { Children(node, onAction, nodePath) } }
}

@Composable
fun renderDisableSelectionNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    DisableSelection { Column(node.mod(modifierResolver)) { Children(node, onAction, nodePath) } }
}

/** Children: [top bar, content...]; "fab" props are not used, a FloatingActionButton child goes in the content. */
@Composable
fun renderScaffoldNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The first child counts as the top bar only if its type ends in "TopAppBar", as
    // "MediumTopAppBar" does. Otherwise every child, the first included, goes into the content.
    val hasTopBar = node.children.firstOrNull()?.type?.endsWith("TopAppBar") == true
    // The height is capped like the lazy column's. The scaffold's inner padding is applied to the
    // Column, so the content starts below the top bar.
    Scaffold(node.mod(modifierResolver).heightIn(max = 2000.dp), topBar = { if (hasTopBar) Child(node, 0, onAction, nodePath) }) { padding ->
        Column(Modifier.padding(padding)) { Children(node, onAction, nodePath, from = if (hasTopBar) 1 else 0) }
    }
}

@Composable
fun renderPullToRefreshBoxNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The script controls refreshing: the indicator stays until the script sets isRefreshing to
    // false. A pull fires "onRefresh" with the node's payload.
    PullToRefreshBox(isRefreshing = node.flag("isRefreshing"), onRefresh = { node.fire(onAction, "onRefresh") }, modifier = node.mod(modifierResolver)) {
        Column { Children(node, onAction, nodePath) }
    }
}

@Composable
fun renderBadgeNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // Text is drawn only when the prop exists, so a badge without text shows as a plain dot.
    Badge(node.mod(modifierResolver)) { if (node.props["text"] != null) Text(node.text()) }
}

/** The first child is the badge, the rest the badged content. */
@Composable
fun renderBadgedBoxNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // Child 0 becomes the badge and children from index 1 the content, keeping their original
    // indices in their paths.
    BadgedBox(badge = { Child(node, 0, onAction, nodePath) }, modifier = node.mod(modifierResolver)) { Children(node, onAction, nodePath, from = 1) }
}

// ---- text, icons, images ----

@Composable
fun renderTextNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // A style is always passed, so a Text node ignores the style of an enclosing ProvideTextStyle
    // node. "bold" must be a Boolean true to take effect.
    Text(
        text = node.text(),
        modifier = node.mod(modifierResolver),
        fontWeight = if (node.flag("bold")) FontWeight.Bold else null,
        style = when (node.props["style"]) {
            "title" -> MaterialTheme.typography.titleLarge
            "label" -> MaterialTheme.typography.labelMedium
            else -> MaterialTheme.typography.bodyMedium
        }
    )
}

@Composable
fun renderBasicTextNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // Draws the text without Material color or typography, with only the resolver's modifier.
    BasicText(node.text(), node.mod(modifierResolver))
}

@Composable
fun renderIconNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    NodeIcon(node, node.mod(modifierResolver))
}

/** "src" is a URL or file path, loaded with Coil. */
@Composable
fun renderImageNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // With "icon" set, a vector from the same name table is drawn, falling back to Info, with ""
    // as the description when that prop is missing. Otherwise AsyncImage loads "src", and a
    // missing src gives an empty model.
    if (node.props["icon"] != null) Image(iconsByName[node.text("icon").lowercase()] ?: Icons.Default.Info, node.text("contentDescription"), node.mod(modifierResolver))
    else AsyncImage(model = node.text("src"), contentDescription = node.props["contentDescription"]?.toString(), modifier = node.mod(modifierResolver))
}

// ---- buttons ----

@Composable
fun renderButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // "enabled" defaults to true. A click fires "onClick" with the node's payload, and the content
    // follows Content's rule: icon, then text, then children.
    Button({ node.fire(onAction) }, node.mod(modifierResolver), node.flag("enabled", true)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderElevatedButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    ElevatedButton({ node.fire(onAction) }, node.mod(modifierResolver), node.flag("enabled", true)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderFilledTonalButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    FilledTonalButton({ node.fire(onAction) }, node.mod(modifierResolver), node.flag("enabled", true)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderOutlinedButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    OutlinedButton({ node.fire(onAction) }, node.mod(modifierResolver), node.flag("enabled", true)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderTextButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    TextButton({ node.fire(onAction) }, node.mod(modifierResolver), node.flag("enabled", true)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderIconButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    IconButton({ node.fire(onAction) }, node.mod(modifierResolver), node.flag("enabled", true)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderFilledIconButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    FilledIconButton({ node.fire(onAction) }, node.mod(modifierResolver), node.flag("enabled", true)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderFilledTonalIconButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    FilledTonalIconButton({ node.fire(onAction) }, node.mod(modifierResolver), node.flag("enabled", true)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderOutlinedIconButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    OutlinedIconButton({ node.fire(onAction) }, node.mod(modifierResolver), node.flag("enabled", true)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderIconToggleButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The checked state comes only from the "checked" prop. A click sends the new Boolean to
    // "onCheckedChange", and the button looks unchanged until the script renders it again with
    // "checked" updated; Checkbox and Switch behave the same way.
    IconToggleButton(node.flag("checked"), { node.fire(onAction, "onCheckedChange", it) }, node.mod(modifierResolver)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderFilledIconToggleButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    FilledIconToggleButton(node.flag("checked"), { node.fire(onAction, "onCheckedChange", it) }, node.mod(modifierResolver)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderFilledTonalIconToggleButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    FilledTonalIconToggleButton(node.flag("checked"), { node.fire(onAction, "onCheckedChange", it) }, node.mod(modifierResolver)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderOutlinedIconToggleButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    OutlinedIconToggleButton(node.flag("checked"), { node.fire(onAction, "onCheckedChange", it) }, node.mod(modifierResolver)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderFloatingActionButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The floating action buttons take no "enabled" prop, so they always accept clicks.
    FloatingActionButton({ node.fire(onAction) }, node.mod(modifierResolver)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderSmallFloatingActionButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    SmallFloatingActionButton({ node.fire(onAction) }, node.mod(modifierResolver)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderLargeFloatingActionButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    LargeFloatingActionButton({ node.fire(onAction) }, node.mod(modifierResolver)) { Content(node, onAction, nodePath) }
}

@Composable
fun renderExtendedFloatingActionButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // An icon is always shown: with no "icon" or "name" prop, NodeIcon falls back to Info.
    ExtendedFloatingActionButton(
        text = { Text(node.text()) },
        icon = { NodeIcon(node) },
        onClick = { node.fire(onAction) },
        modifier = node.mod(modifierResolver)
    )
}

// ---- chips ----

@Composable
fun renderAssistChipNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    AssistChip({ node.fire(onAction) }, { Text(node.text()) }, node.mod(modifierResolver), leadingIcon = optionalIcon(node))
}

@Composable
fun renderElevatedAssistChipNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    ElevatedAssistChip({ node.fire(onAction) }, { Text(node.text()) }, node.mod(modifierResolver), leadingIcon = optionalIcon(node))
}

@Composable
fun renderFilterChipNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The selection comes from "selected", and a click fires "onClick" rather than a toggle event
    // with the new state. The script must flip "selected" itself; the same holds for the other
    // selectable chips, tabs and rail items.
    FilterChip(node.flag("selected"), { node.fire(onAction) }, { Text(node.text()) }, node.mod(modifierResolver), leadingIcon = optionalIcon(node))
}

@Composable
fun renderElevatedFilterChipNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    ElevatedFilterChip(node.flag("selected"), { node.fire(onAction) }, { Text(node.text()) }, node.mod(modifierResolver), leadingIcon = optionalIcon(node))
}

@Composable
fun renderInputChipNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    InputChip(node.flag("selected"), { node.fire(onAction) }, { Text(node.text()) }, node.mod(modifierResolver), leadingIcon = optionalIcon(node))
}

@Composable
fun renderSuggestionChipNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    SuggestionChip({ node.fire(onAction) }, { Text(node.text()) }, node.mod(modifierResolver), icon = optionalIcon(node))
}

@Composable
fun renderElevatedSuggestionChipNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    ElevatedSuggestionChip({ node.fire(onAction) }, { Text(node.text()) }, node.mod(modifierResolver), icon = optionalIcon(node))
}

// ---- inputs ----

@Composable
fun renderTextFieldNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    TextInput(node, onAction, nodePath, node.mod(modifierResolver), outlined = false)
}

@Composable
fun renderOutlinedTextFieldNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    TextInput(node, onAction, nodePath, node.mod(modifierResolver), outlined = true)
}

@Composable
fun renderBasicTextFieldNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // A basic text field is drawn as an outlined Material field, with the same local state and
    // edit routing.
    TextInput(node, onAction, nodePath, node.mod(modifierResolver), outlined = true)
}

/** A search field: "onValueChange" per edit, "onSearch" with the query on the search icon; children are the results. */
@Composable
fun renderSearchBarNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    Column(node.mod(modifierResolver)) {
        // The copied node forces the leading search icon, which overrides any "icon" prop. The
        // field fills the Column's width, while the resolver's modifier goes on the Column, and
        // the children are drawn below the field.
        TextInput(node.copy(props = node.props + ("icon" to "search")), onAction, nodePath, Modifier.fillMaxWidth(), outlined = true)
        Children(node, onAction, nodePath)
    }
}

@Composable
fun renderDockedSearchBarNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The card takes the node's modifier and the inner search bar gets an identity resolver, so
    // the layout props are not applied a second time.
    OutlinedCard(node.mod(modifierResolver)) { renderSearchBarNode(node, onAction, nodePath) { base, _ -> base } }
}

@Composable
fun renderCheckboxNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    Checkbox(node.flag("checked"), { node.fire(onAction, "onCheckedChange", it) }, node.mod(modifierResolver), node.flag("enabled", true))
}

@Composable
fun renderSwitchNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    Switch(node.flag("checked"), { node.fire(onAction, "onCheckedChange", it) }, node.mod(modifierResolver), enabled = node.flag("enabled", true))
}

@Composable
fun renderRadioButtonNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // Selecting a radio button fires "onClick" with the node's payload, not a Boolean.
    RadioButton(node.flag("selected"), { node.fire(onAction) }, node.mod(modifierResolver), node.flag("enabled", true))
}

// ---- progress, dividers ----

@Composable
fun renderCircularProgressIndicatorNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    val progress = node.props["progress"] as? Number
    // A numeric "progress" gives a determinate indicator showing that fraction, so 0.4 shows 40%.
    // A missing or non-numeric prop gives the animated indeterminate form; the linear indicator
    // follows the same rule.
    if (progress != null) CircularProgressIndicator(progress = { progress.toFloat() }, modifier = node.mod(modifierResolver))
    else CircularProgressIndicator(node.mod(modifierResolver))
}

@Composable
fun renderLinearProgressIndicatorNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    val progress = node.props["progress"] as? Number
    if (progress != null) LinearProgressIndicator(progress = { progress.toFloat() }, modifier = node.mod(modifierResolver))
    else LinearProgressIndicator(node.mod(modifierResolver))
}

@Composable
fun renderDividerNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The plain divider uses the default Material thickness, while the horizontal divider reads
    // "thickness", which defaults to 1.dp.
    HorizontalDivider(node.mod(modifierResolver))
}

@Composable
fun renderHorizontalDividerNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    HorizontalDivider(node.mod(modifierResolver), thickness = node.dp("thickness", 1))
}

@Composable
fun renderVerticalDividerNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The length comes from "height", 24.dp when missing, and the thickness defaults to 1.dp.
    VerticalDivider(node.mod(modifierResolver).height(node.dp("height", 24)), thickness = node.dp("thickness", 1))
}

/** A drag handle drawn as a short rounded bar (the pane drag itself is the host's). */
@Composable
fun renderVerticalDragHandleNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The fixed 4 by 48 dp bar is chained after the resolver's modifier. It fires no action.
    Surface(node.mod(modifierResolver).width(4.dp).height(48.dp), shape = MaterialTheme.shapes.small, color = MaterialTheme.colorScheme.outline) {}
}

// ---- lists, menus, snackbars ----

@Composable
fun renderListItemNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The headline comes from "text" and the supporting line appears only when "supportingText" is
    // set. Any children are drawn in a Row as trailing content.
    val supporting = node.props["supportingText"]?.toString()
    ListItem(
        headlineContent = { Text(node.text()) },
        modifier = node.mod(modifierResolver),
        supportingContent = supporting?.let { text -> @Composable { Text(text) } },
        leadingContent = optionalIcon(node),
        trailingContent = if (node.children.isNotEmpty()) { { Row { Children(node, onAction, nodePath) } } } else null
    )
}

/** Each child with "text" is one menu item firing its own "onClick". */
@Composable
fun renderDropdownMenuNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The script controls "expanded", and a dismiss fires "onDismissRequest". Each child is drawn
    // only as its text and fires its own onClick with its own payload; its type and children are
    // not rendered.
    DropdownMenu(expanded = node.flag("expanded"), onDismissRequest = { node.fire(onAction, "onDismissRequest") }, modifier = node.mod(modifierResolver)) {
        node.children.forEach { item -> DropdownMenuItem(text = { Text(item.text()) }, onClick = { item.fire(onAction) }) }
    }
}

@Composable
fun renderSnackbarNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    val actionLabel = node.props["actionLabel"]?.toString()
    // The action button appears only when "actionLabel" is set, and it fires "onAction".
    Snackbar(node.mod(modifierResolver), action = actionLabel?.let { label -> @Composable { TextButton({ node.fire(onAction, "onAction") }) { Text(label) } } }) { Text(node.text()) }
}

/** Shows "message" as a snackbar whenever it changes. */
@Composable
fun renderSnackbarHostNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The host state survives recomposition, so a snackbar already queued stays while the node
    // redraws.
    val state = remember { SnackbarHostState() }
    val message = node.props["message"]?.toString()
    // Keyed on the message, so the same message twice in a row shows once and a blank one shows
    // nothing. A new message restarts the effect, cancelling the wait on the previous one.
    LaunchedEffect(message) { if (!message.isNullOrBlank()) state.showSnackbar(message) }
    SnackbarHost(state, node.mod(modifierResolver))
}

// ---- navigation ----

@Composable
fun renderMediumTopAppBarNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    MediumTopAppBar(
        title = { Text(node.text("title").ifBlank { node.text() }) },
        modifier = node.mod(modifierResolver),
        navigationIcon = { if (node.actionId("onNavigationClick") != null) IconButton({ node.fire(onAction, "onNavigationClick") }) { NodeIcon(node.copy(props = mapOf("icon" to "back"))) } },
        actions = { Children(node, onAction, nodePath) }
    )
}

@Composable
fun renderNavigationBarNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    NavigationBar(node.mod(modifierResolver)) {
        // Each child becomes one bar item, built from its "selected", icon, text and onClick; the
        // items' own children are not rendered.
        node.children.forEach { item -> NavigationBarItem(item.flag("selected"), { item.fire(onAction) }, { NodeIcon(item) }, label = { Text(item.text()) }) }
    }
}

/** Drawn as a navigation bar of its items. */
@Composable
fun renderShortNavigationBarNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    renderNavigationBarNode(node, onAction, nodePath, modifierResolver)
}

/** Alone (outside a bar) an item is an icon-and-label button. */
@Composable
fun renderShortNavigationBarItemNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // Draws the icon and the text side by side inside the button, and a click fires "onClick".
    TextButton({ node.fire(onAction) }, node.mod(modifierResolver)) { NodeIcon(node); Text(node.text()) }
}

@Composable
fun renderNavigationRailNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // Children go through the generic renderer, so the rail holds whatever node types the script
    // supplies, for example NavigationRailItem nodes.
    NavigationRail(node.mod(modifierResolver)) { Children(node, onAction, nodePath) }
}

@Composable
fun renderNavigationRailItemNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    NavigationRailItem(node.flag("selected"), { node.fire(onAction) }, { NodeIcon(node) }, node.mod(modifierResolver), label = { Text(node.text()) })
}

/** Drawn as a navigation rail. */
@Composable
fun renderWideNavigationRailNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    renderNavigationRailNode(node, onAction, nodePath, modifierResolver)
}

@Composable
fun renderWideNavigationRailItemNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    NavigationDrawerItem({ Text(node.text()) }, node.flag("selected"), { node.fire(onAction) }, node.mod(modifierResolver), icon = optionalIcon(node))
}

/** Shown only while "expanded"; "onDismissRequest" closes it. */
@Composable
fun renderModalWideNavigationRailNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // "expanded" defaults to true here, so the sheet shows when the flag is missing; a false value
    // removes it from composition.
    if (node.flag("expanded", true)) ModalDrawerSheet(node.mod(modifierResolver)) { Children(node, onAction, nodePath) }
}

@Composable
fun renderNavigationDrawerItemNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    NavigationDrawerItem({ Text(node.text()) }, node.flag("selected"), { node.fire(onAction) }, node.mod(modifierResolver), icon = optionalIcon(node))
}

@Composable
fun renderModalDrawerSheetNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    ModalDrawerSheet(node.mod(modifierResolver)) { Children(node, onAction, nodePath) }
}

@Composable
fun renderDismissibleDrawerSheetNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    DismissibleDrawerSheet(node.mod(modifierResolver)) { Children(node, onAction, nodePath) }
}

@Composable
fun renderPermanentDrawerSheetNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    PermanentDrawerSheet(node.mod(modifierResolver)) { Children(node, onAction, nodePath) }
}

/** Drawers: the first child is the drawer sheet, the rest the content; "open" opens the drawer. */
@Composable
fun renderModalNavigationDrawerNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The drawer starts open or closed from "open". The effect reruns only when the flag changes,
    // so if the user closes the drawer while "open" stays true, it will not reopen until the
    // script toggles the flag.
    val state = rememberDrawerState(if (node.flag("open")) DrawerValue.Open else DrawerValue.Closed)
    LaunchedEffect(node.flag("open")) { if (node.flag("open")) state.open() else state.close() }
    ModalNavigationDrawer({ Child(node, 0, onAction, nodePath) }, node.mod(modifierResolver), state) { Column { Children(node, onAction, nodePath, from = 1) } }
}

@Composable
fun renderDismissibleNavigationDrawerNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    val state = rememberDrawerState(if (node.flag("open")) DrawerValue.Open else DrawerValue.Closed)
    LaunchedEffect(node.flag("open")) { if (node.flag("open")) state.open() else state.close() }
    DismissibleNavigationDrawer({ Child(node, 0, onAction, nodePath) }, node.mod(modifierResolver), state) { Column { Children(node, onAction, nodePath, from = 1) } }
}

@Composable
fun renderPermanentNavigationDrawerNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The sheet is child 0 and the content is every child from index 1; the drawer fills the
    // available height.
    PermanentNavigationDrawer({ Child(node, 0, onAction, nodePath) }, node.mod(modifierResolver).fillMaxHeight()) { Column { Children(node, onAction, nodePath, from = 1) } }
}

// ---- tabs ----

private fun ToolPkgComposeDslNode.selectedTab(): Int = (props["selectedTabIndex"] as? Number)?.toInt() ?: 0

@Composable
fun renderPrimaryTabRowNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The indicator follows "selectedTabIndex", 0 by default, while each Tab child highlights from
    // its own "selected" flag. The script must keep the two in step; the same holds for the other
    // tab rows.
    PrimaryTabRow(node.selectedTab(), node.mod(modifierResolver)) { Children(node, onAction, nodePath) }
}

@Composable
fun renderSecondaryTabRowNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    SecondaryTabRow(node.selectedTab(), node.mod(modifierResolver)) { Children(node, onAction, nodePath) }
}

@Composable
fun renderPrimaryScrollableTabRowNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    PrimaryScrollableTabRow(node.selectedTab(), node.mod(modifierResolver)) { Children(node, onAction, nodePath) }
}

@Composable
fun renderSecondaryScrollableTabRowNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    SecondaryScrollableTabRow(node.selectedTab(), node.mod(modifierResolver)) { Children(node, onAction, nodePath) }
}

@Composable
fun renderTabNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    Tab(node.flag("selected"), { node.fire(onAction) }, node.mod(modifierResolver), text = { Text(node.text()) }, icon = optionalIcon(node))
}

@Composable
fun renderLeadingIconTabNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The leading icon is always drawn, falling back to Info when no icon is named.
    LeadingIconTab(node.flag("selected"), { node.fire(onAction) }, { Text(node.text()) }, { NodeIcon(node) }, node.mod(modifierResolver))
}

// ---- dialogs ----

/** A time picker in a dialog; confirm sends {hour, minute} to "onConfirm", dismiss fires "onDismissRequest". */
@Composable
fun renderTimePickerDialogNode(node: ToolPkgComposeDslNode, onAction: DslAction, nodePath: String, modifierResolver: DslModifiers) {
    // The hour and minute props are read only when the picker state is first created, so later
    // changes to them do not move the picker.
    val state = rememberTimePickerState(
        initialHour = (node.props["hour"] as? Number)?.toInt() ?: 0,
        initialMinute = (node.props["minute"] as? Number)?.toInt() ?: 0
    )
    // Confirming sends the picker's current values, so choosing 7:05 sends {hour=7, minute=5} to
    // "onConfirm". The cancel button and an outside tap both fire "onDismissRequest". Button
    // labels fall back to the platform's OK and Cancel strings, and the dialog stays until the
    // script removes the node.
    AlertDialog(
        onDismissRequest = { node.fire(onAction, "onDismissRequest") },
        confirmButton = { TextButton({ node.fire(onAction, "onConfirm", mapOf("hour" to state.hour, "minute" to state.minute)) }) { Text(node.text("confirmText").ifBlank { stringResource(android.R.string.ok) }) } },
        dismissButton = { TextButton({ node.fire(onAction, "onDismissRequest") }) { Text(node.text("dismissText").ifBlank { stringResource(android.R.string.cancel) }) } },
        modifier = node.mod(modifierResolver),
        title = node.props["title"]?.toString()?.let { title -> @Composable { Text(title) } },
        text = { TimePicker(state) }
    )
}
