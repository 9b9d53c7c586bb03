package com.ai.assistance.operit.ui.features.assistant.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ai.assistance.operit.data.preferences.WakeWordPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The assistant config screen: its wake-word settings store and the kept scroll position. */
class AssistantConfigViewModel(context: Context) : ViewModel() {
    val wakePreferences = WakeWordPreferences(context.applicationContext)

    private val _scrollPosition = MutableStateFlow(0)
    val scrollPosition: StateFlow<Int> = _scrollPosition.asStateFlow()

    fun updateScrollPosition(position: Int) {
        _scrollPosition.value = position
    }

    class Factory(private val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            AssistantConfigViewModel(context.applicationContext) as T
    }
}
