/*
 * Wraps ModelConfigItemCardContent in a card that fills the available width. The card holds no
 * state of its own. All seventeen parameters go to the content unchanged. Eleven of them are
 * MutableState holders owned by the caller, and one is a SnapshotStateMap. Changes the content
 * makes are therefore visible to the caller. These changes include the selected config, dialog and
 * dropdown flags, test results and the registered save function.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ModelConfigItemCard(
    configNameMap: SnapshotStateMap<String, String>,
    showAddConfigDialog: MutableState<Boolean>,
    selectedConfigId: MutableState<String>,
    isDropdownExpanded: MutableState<Boolean>,
    selectedConfig: MutableState<ModelConfigData>,
    renameConfigName: MutableState<String>,
    showRenameConfigDialog: MutableState<Boolean>,
    scope: CoroutineScope,
    configManager: ModelConfigManager,
    configList: List<String>,
    context: android.content.Context,
    confirmMessage: MutableState<String>,
    showSaveSuccessMessage: MutableState<Boolean>,
    saveApiSettings: MutableState<() -> Unit>,
    isTestingConnection: MutableState<Boolean>,
    apiPreferences: ApiPreferences,
    testResults: MutableState<List<ConnectionTestItem>>
) {
    // The styling uses 12 dp rounded corners and the theme's surface color. The border is a 0.7 dp
    // outlineVariant stroke with alpha set to 0.5, which gives a faint outline. A 1 dp elevation
    // adds only a light shadow.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        border = BorderStroke(0.7.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        // Every argument is forwarded by name without transformation. A new parameter on the
        // content composable must therefore also be added to this signature and passed here, or
        // the caller cannot supply it.
        ModelConfigItemCardContent(
            configNameMap = configNameMap,
            showAddConfigDialog = showAddConfigDialog,
            selectedConfigId = selectedConfigId,
            isDropdownExpanded = isDropdownExpanded,
            selectedConfig = selectedConfig,
            renameConfigName = renameConfigName,
            showRenameConfigDialog = showRenameConfigDialog,
            scope = scope,
            configManager = configManager,
            configList = configList,
            context = context,
            confirmMessage = confirmMessage,
            showSaveSuccessMessage = showSaveSuccessMessage,
            saveApiSettings = saveApiSettings,
            isTestingConnection = isTestingConnection,
            apiPreferences = apiPreferences,
            testResults = testResults
        )
    }
}
