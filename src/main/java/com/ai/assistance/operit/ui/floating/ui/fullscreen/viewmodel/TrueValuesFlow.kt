/*
 * Wraps a boolean flow so collectors receive only its true values and every false is dropped. The
 * source is collected anew for each collect call.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class TrueValuesFlow(
        private val source: Flow<Boolean>
) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    source.collect { value ->
      if (value) {
        collector.emit(value)
      }
    }
  }
}
