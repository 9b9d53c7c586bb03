/*
 * Adapts a Job-returning reset callback to a plain action, discarding the returned Job.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import kotlinx.coroutines.Job

internal class ResetParametersAction(
    private val resetParameters: () -> Job,
) : () -> Unit {
    override fun invoke() {
        resetParameters()
    }
}
