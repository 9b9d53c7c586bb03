/*
 * Starts or resumes testing of the key pool inside a coroutine. It reads custom headers from
 * preferences, then passes them, the model config and the current pool state to the availability
 * tester.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.api.chat.llmprovider.ApiKeyPoolAvailabilityTester
import com.ai.assistance.operit.data.model.ApiKeyInfo
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ApiPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StartKeyTestAction(
  private val scope: CoroutineScope,
  private val context: Context,
  private val keyAvailabilityTester: ApiKeyPoolAvailabilityTester,
  private val config: ModelConfigData,
  private val useApiKeyPoolState: MutableState<Boolean>,
  private val apiKeyPoolState: MutableState<List<ApiKeyInfo>>
) : () -> Unit {
  override fun invoke() {
    scope.launch {
      val customHeadersJson = ApiPreferences.getInstance(context).getCustomHeaders()
      // The pool flag and list are read once, when this call starts. The callback replaces the
      // whole pool state with each refreshed list the tester reports, so the UI shows the updated
      // statuses.
      keyAvailabilityTester.startOrResume(
        context,
        customHeadersJson,
        config,
        useApiKeyPoolState.value,
        apiKeyPoolState.value,
        5,
        { refreshedKeys: List<ApiKeyInfo> -> apiKeyPoolState.value = refreshedKeys }
      )
    }
  }
}
