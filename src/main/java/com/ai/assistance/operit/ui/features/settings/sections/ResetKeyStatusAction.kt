/*
 * Marks every key in the pool as untested, then passes the new list, the pool flag and the
 * collaborators to saveChanges.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ApiKeyAvailabilityStatus
import com.ai.assistance.operit.data.model.ApiKeyInfo
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.CoroutineScope

internal class ResetKeyStatusAction(
  private val apiKeyPoolState: MutableState<List<ApiKeyInfo>>,
  private val scope: CoroutineScope,
  private val configManager: ModelConfigManager,
  private val config: ModelConfigData,
  private val showNotification: (String) -> Unit,
  private val context: Context,
  private val useApiKeyPoolState: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    // copy keeps each key's other fields. Assigning a new list instead of changing entries in
    // place lets observers of apiKeyPoolState see the change. An empty pool stays empty but still
    // goes to saveChanges.
    apiKeyPoolState.value = apiKeyPoolState.value.map { key -> key.copy(availabilityStatus = ApiKeyAvailabilityStatus.UNTESTED) }
    saveChanges(scope, configManager, config, showNotification, context, useApiKeyPoolState, apiKeyPoolState)
  }
}
