/*
 * A function that ignores its argument and always returns null.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

object RecentChatNullKey : Function1<Any?, Nothing?> {
    override fun invoke(unused: Any?): Nothing? = null
}
