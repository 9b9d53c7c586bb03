/*
 * Reads a text file of API keys, one per line, and appends each as a new enabled entry to the pool
 * state. It then passes the updated pool to saveChanges. Blank lines and surrounding whitespace
 * are dropped, and a file with no keys shows a notice and returns before the pool changes. Any
 * exception while reading or saving becomes a failure notification.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.chat.llmprovider.ApiKeyPoolAvailabilityTester
import com.ai.assistance.operit.data.model.ApiKeyInfo
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal suspend fun importApiKeysFromFile(
    context: Context,
    uri: Uri,
    showNotification: (String) -> Unit,
    apiKeyPool: MutableState<List<ApiKeyInfo>>,
    scope: CoroutineScope,
    useApiKeyPool: MutableState<Boolean>,
    tester: ApiKeyPoolAvailabilityTester,
    mutex: Mutex,
    modelConfigManager: ModelConfigManager,
    config: ModelConfigData
) {
    try {
        // If the resolver returns no stream, the content falls back to an empty string, which ends
        // in the no-keys notice instead of an exception.
        val fileContent = context.contentResolver.openInputStream(uri)
            ?.bufferedReader()
            ?.use { it.readText() } ?: ""

        // Duplicates are kept, so a key listed twice becomes two pool entries.
        val keys = fileContent.lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }

        if (keys.isEmpty()) {
            showNotification(context.getString(R.string.no_valid_keys_found))
            return
        }

        // Each key gets a random UUID id and a name built from its last four characters; a key
        // shorter than four characters is used whole.
        val newKeys = keys.map { key ->
            ApiKeyInfo(
                id = UUID.randomUUID().toString(),
                key = key,
                name = context.getString(R.string.advanced_import_key, key.takeLast(4)),
                isEnabled = true
            )
        }

        // The state is updated before saving, so if saveChanges throws, the new keys stay in the
        // list anyway.
        apiKeyPool.value = apiKeyPool.value + newKeys
        saveChanges(
            scope = scope,
            useApiKeyPool = useApiKeyPool,
            apiKeyPool = apiKeyPool,
            apiKeyPoolAvailabilityTester = tester,
            showNotification = showNotification,
            context = context,
            mutex = mutex,
            modelConfigManager = modelConfigManager,
            config = config
        )

        // The count covers every key read from the file, including any that were already in the
        // pool.
        showNotification(context.getString(R.string.imported_keys_count, keys.size))
    } catch (e: Exception) {
        showNotification(context.getString(R.string.batch_import_failed) + ": " + e.message)
    }
}
