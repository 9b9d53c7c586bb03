/*
 * Shows the AI style row of the preference list by passing shared Compose state to a single
 * ModernPreferenceCategoryItem. The subtitle shows the saved profile value, while editAiStyle
 * holds the text being edited and is read and written directly. The lock flag is read from
 * categoryLockStatus under the "aiStyle" key, and lock changes go to preferencesManager inside a
 * coroutine on the supplied scope.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.PreferenceProfile
import com.ai.assistance.operit.data.preferences.preferencesManager
import kotlinx.coroutines.launch

/** AI风格项内容 */
class AiStyleItemContent(
        private val profile: PreferenceProfile,
        private val editAiStyle: MutableState<String>,
        private val categoryLockStatus: State<Map<String, Boolean>>,
        private val scope: kotlinx.coroutines.CoroutineScope,
        private val editMode: MutableState<Boolean>
) {
    /**
     * As an operator invoke extension on LazyItemScope, this can only be called inside a lazy list
     * item scope.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // A missing "aiStyle" key counts as unlocked. After a toggle, the lock icon changes only
        // when categoryLockStatus emits the new map.
        ModernPreferenceCategoryItem(
                title = androidx.compose.ui.res.stringResource(R.string.ai_style),
                subtitle =
                        profile.aiStyle.ifEmpty {
                            // ifEmpty is inline, so stringResource may be called in its lambda. An
                            // empty saved style shows the not_set text.
                            androidx.compose.ui.res.stringResource(R.string.not_set)
                        },
                value = editAiStyle.value,
                onValueChange = { editAiStyle.value = it },
                isLocked = categoryLockStatus.value["aiStyle"] ?: false,
                onLockToggle = { locked ->
                    scope.launch { preferencesManager.setCategoryLocked("aiStyle", locked) }
                },
                isEditing = editMode.value,
                icon = Icons.Default.SmartToy
        )
    }
}
