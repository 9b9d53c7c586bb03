/*
 * A stateless function that returns null for any item it is given.
 */
package com.ai.assistance.operit.ui.features.about.screens

private object DownloadSourceNoKey : Function1<Any?, Nothing?> {
        override fun invoke(item: Any?): Nothing? = null
}
