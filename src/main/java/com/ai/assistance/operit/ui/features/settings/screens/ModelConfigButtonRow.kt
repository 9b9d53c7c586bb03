/*
 * Renders the rename, delete and save buttons for the model configuration settings screen, and
 * hands each click to its own action object. The row keeps no state of its own. It receives the
 * screen's MutableState holders and passes them to the actions, which read and update the selected
 * config, dialog flags and messages. The same isTestingConnection holder goes to both the save
 * action and the save button's content, so the label can follow the action's progress.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.CoroutineScope

/**
 * Kept as a top-level value so every composition passes the same lambda instance as button content
 * instead of creating a new one.
 */
private val renameConfigButtonContent: @Composable RowScope.() -> Unit = {
    Text("重命名", style = MaterialTheme.typography.bodySmall)
}

/**
 * Shared the same way as the rename content; the delete button adds the error color itself.
 */
private val deleteConfigButtonContent: @Composable RowScope.() -> Unit = {
    Text("删除", style = MaterialTheme.typography.bodySmall)
}

/**
 * Bundles the settings screen's state holders and services so invoke can be called from a flow row
 * with only its scope.
 */
internal class ModelConfigButtonRow(
    private val selectedConfigId: MutableState<String>,
    private val selectedConfig: MutableState<ModelConfigData>,
    private val renameConfigName: MutableState<String>,
    private val showRenameConfigDialog: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val configManager: ModelConfigManager,
    private val configList: List<String>,
    private val context: Context,
    private val confirmMessage: MutableState<String>,
    private val showSaveSuccessMessage: MutableState<Boolean>,
    private val saveApiSettings: MutableState<() -> Unit>,
    private val isTestingConnection: MutableState<Boolean>,
    private val apiPreferences: ApiPreferences,
    private val testResults: MutableState<List<ConnectionTestItem>>
) {
    @Composable
    operator fun invoke(
        flowRowScope: FlowRowScope
    ) {
        // 默认配置不显示这两个按钮
        if (selectedConfigId.value != "default") {
            TextButton(
                onClick = remember {
                    // Remembered without keys, so the action is built once for this position in
                    // the composition. It still sees current values because it holds the
                    // MutableState objects rather than their values.
                    ModelConfigRenameAction(selectedConfig, renameConfigName, showRenameConfigDialog)
                },
                modifier = Modifier.height(36.dp),
                contentPadding = PaddingValues(horizontal = 12.dp),
                content = renameConfigButtonContent
            )
            // Unlike the rename action, this action and the save action are built again on every
            // recomposition.
            TextButton(
                onClick = ModelConfigActionTwo(
                    scope,
                    configManager,
                    configList,
                    context,
                    selectedConfigId,
                    confirmMessage,
                    showSaveSuccessMessage
                ),
                modifier = Modifier.height(36.dp),
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                contentPadding = PaddingValues(horizontal = 12.dp),
                content = deleteConfigButtonContent
            )
        }
        // Shown for every config, including "default", because it sits outside the id check.
        TextButton(
            onClick = ModelConfigSaveAction(
                scope,
                selectedConfig,
                saveApiSettings,
                isTestingConnection,
                apiPreferences,
                configManager,
                context,
                confirmMessage,
                showSaveSuccessMessage,
                testResults
            ),
            modifier = Modifier.height(36.dp),
            contentPadding = PaddingValues(horizontal = 12.dp),
            content = ModelConfigTestContent(isTestingConnection)
        )
    }
}
