/*
 * Shows a full-width save button that passes the selected profile, the edit buffers for birth
 * date, gender, personality, identity, occupation and AI style, and the edit-mode flag to
 * saveUserPreferences, along with the coroutine scope. None of these states are read while
 * composing, so editing does not recompose the button. Because the state holders themselves are
 * passed, not their values, saveUserPreferences sees whatever they hold at the moment of the
 * click.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.PreferenceProfile

/** 保存按钮项内容 */
class SaveButtonItemContent(
        private val scope: kotlinx.coroutines.CoroutineScope,
        private val selectedProfile: MutableState<PreferenceProfile?>,
        private val editBirthDate: MutableState<Long>,
        private val editGender: MutableState<String>,
        private val editPersonality: MutableState<String>,
        private val editIdentity: MutableState<String>,
        private val editOccupation: MutableState<String>,
        private val editAiStyle: MutableState<String>,
        private val editMode: MutableState<Boolean>
) {
    /**
     * As an operator invoke extension on LazyItemScope, this can only be called inside a lazy list
     * item scope.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // The arguments must keep saveUserPreferences' parameter order. Five of them are
        // MutableState<String>, so swapping two would still compile but store each value in the
        // wrong field.
        Button(
                onClick = {
                    saveUserPreferences(
                            scope,
                            selectedProfile,
                            editBirthDate,
                            editGender,
                            editPersonality,
                            editIdentity,
                            editOccupation,
                            editAiStyle,
                            editMode
                    )
                },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                shape = RoundedCornerShape(8.dp),
                contentPadding = PaddingValues(vertical = 8.dp)
        ) {
            // The label comes from the save string resource, so it follows the device locale.
            Text(text = stringResource(R.string.save))
        }
    }
}
