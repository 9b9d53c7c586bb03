package com.ai.assistance.operit.ui.features.toolbox.screens.shellexecutor

/** Default item key: no explicit key for any item. */
internal object ShellExecutorItemKeyDefault : (Any?) -> Nothing? {
    /**
     * Returning null for every item leaves the lazy list to key items by position.
     */
    override fun invoke(from: Any?): Nothing? = null
}
