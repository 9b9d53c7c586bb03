package com.ai.assistance.operit.ui.features.chat.components.lazy

/**
 * Prefetch state of the chat's copied lazy list, carried by [TraversablePrefetchStateNode] so
 * nested lists can find it; it schedules nothing itself (the foundation list prefetches).
 */
class LazyLayoutPrefetchState
