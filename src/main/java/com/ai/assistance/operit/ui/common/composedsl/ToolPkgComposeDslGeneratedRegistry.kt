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
 * All these lambdas share one declared function type, so a renderer whose parameters change needs
 * that shared type changed too, or its assignment here stops compiling.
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
 * Arguments are passed by name, so the renderer's parameter order can differ from the lambda's;
 * the lambda's own order is fixed by the declared type.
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

/**
 * Being private top-level vals, these lambdas are created once when the file is initialized, so
 * every lookup gets the same instance instead of a new one on each recomposition.
 */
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
 * onAction, nodePath and modifierResolver are passed on unchanged; this layer adds no behavior of
 * its own, so any handling of a null payload or an empty path belongs to the renderer.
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
