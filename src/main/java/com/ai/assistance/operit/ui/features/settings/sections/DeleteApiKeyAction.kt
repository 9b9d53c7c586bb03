/*
 * Removes one key from the pool held in Compose state, then passes the shortened list, the pool
 * flag and the other collaborators to saveChanges.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ApiKeyInfo
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.CoroutineScope

internal class DeleteApiKeyAction(
  private val apiKeyPoolState: MutableState<List<ApiKeyInfo>>,
  private val scope: CoroutineScope,
  private val configManager: ModelConfigManager,
  private val config: ModelConfigData,
  private val showNotification: (String) -> Unit,
  private val context: Context,
  private val useApiKeyPoolState: MutableState<Boolean>
) : (ApiKeyInfo) -> Unit {
  override fun invoke(keyToDelete: ApiKeyInfo) {
    // Keys match by id, so every entry with that id goes. An id not in the list leaves the list
    // unchanged, but saveChanges still runs.
    apiKeyPoolState.value = apiKeyPoolState.value.filterNot { it.id == keyToDelete.id }
    saveChanges(scope, configManager, config, showNotification, context, useApiKeyPoolState, apiKeyPoolState)
  }
}
