/*
 * Keeps the current prefetch state in a modifier node that other nodes can find by traversal key;
 * its state is overwritten in place by the element's update.
 */
package com.ai.assistance.operit.ui.features.chat.components.lazy

import androidx.compose.ui.Modifier
import androidx.compose.ui.node.TraversableNode

internal class TraversablePrefetchStateNode(var prefetchState: LazyLayoutPrefetchState) :
  Modifier.Node(), TraversableNode {
  /**
   * A lookup only finds this node if it uses exactly this key string.
   */
  override val traverseKey: String = "androidx.compose.foundation.lazy.layout.TraversablePrefetchStateNode"
}
