/*
 * A zero-argument callback that forwards a pause request to the shared key availability tester.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import com.ai.assistance.operit.api.chat.llmprovider.ApiKeyPoolAvailabilityTester

internal class PauseKeyTestAction(
  private val keyAvailabilityTester: ApiKeyPoolAvailabilityTester
) : () -> Unit {
  override fun invoke() {
    keyAvailabilityTester.pause()
  }

}
