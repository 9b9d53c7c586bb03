/*
 * Wraps a view model as a one-argument function, carrying its name and JVM signature metadata, so
 * callers can hand SQL text edits to setSqlText.
 */
package com.ai.assistance.operit.ui.recovery

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference that forwards to DataRecoveryViewModel.setSqlText.
internal class SetSqlTextReference(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    DataRecoveryViewModel::class.java,
    "setSqlText",
    "setSqlText(Ljava/lang/String;)V",
    0,
), Function1<String, Any?> {
    /**
     * The receiver must be a DataRecoveryViewModel, or this cast throws ClassCastException.
     */
    override fun invoke(sqlText: String) {
        (receiver as DataRecoveryViewModel).setSqlText(sqlText)
    }
}
