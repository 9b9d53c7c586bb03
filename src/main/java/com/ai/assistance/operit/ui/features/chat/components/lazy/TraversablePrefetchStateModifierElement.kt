/*
 * Wraps a LazyLayoutPrefetchState so Compose can attach a TraversablePrefetchStateNode to a
 * layout. create builds the node once, and later recompositions call update, which writes the new
 * state into that same node instead of replacing it. Because this is a data class, Compose
 * compares elements by prefetchState to decide whether update runs at all.
 */
package com.ai.assistance.operit.ui.features.chat.components.lazy

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal data class TraversablePrefetchStateModifierElement(
  private val prefetchState: LazyLayoutPrefetchState
) : ModifierNodeElement<TraversablePrefetchStateNode>() {

  override fun create(): TraversablePrefetchStateNode {
    return TraversablePrefetchStateNode(prefetchState)
  }

  override fun update(node: TraversablePrefetchStateNode) {
    node.prefetchState = prefetchState
  }

  override fun InspectorInfo.inspectableProperties() {
    name = "traversablePrefetchState"
    value = prefetchState
  }
}
