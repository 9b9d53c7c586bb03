/*
 * A function object that ignores its argument and always returns null.
 */
package com.ai.assistance.operit.ui.features.performance

public object PerformanceMonitorScreenEntityListItems : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Nothing? = null
}
