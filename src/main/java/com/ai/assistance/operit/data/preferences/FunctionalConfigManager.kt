/*
 * Maps each FunctionType to a model config id and a model index in the "functional_configs" store,
 * using keys "config_<TYPE>" and "model_index_<TYPE>". The mapping flow fills in every enum value,
 * and unmapped types fall back to ModelConfigManager.DEFAULT_CONFIG_ID with index 0.
 * ModelConfigManager.deleteConfig calls resetFunctionsUsingConfig so that functions stop pointing
 * at a deleted config.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ai.assistance.operit.data.model.FunctionType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.functionalConfigDataStore: DataStore<Preferences> by preferencesDataStore(name = "functional_configs")

/** Which model config (and model index within it) each [FunctionType] uses; unmapped ones use the default config. */
class FunctionalConfigManager(context: Context) {
    private val dataStore = context.applicationContext.functionalConfigDataStore

    private fun configKey(type: FunctionType) = stringPreferencesKey("config_${type.name}")
    private fun indexKey(type: FunctionType) = intPreferencesKey("model_index_${type.name}")

    // Every FunctionType gets an entry, which is why getValue in getConfigIdForFunction cannot
    // miss.
    val functionConfigMappingFlow: Flow<Map<FunctionType, String>> = dataStore.data.map { p ->
        FunctionType.values().associateWith { p[configKey(it)] ?: ModelConfigManager.DEFAULT_CONFIG_ID }
    }

    suspend fun getConfigIdForFunction(type: FunctionType): String = functionConfigMappingFlow.first().getValue(type)

    // An unset index reads as 0, matching the default parameter of setConfigForFunction.
    suspend fun getModelIndexForFunction(type: FunctionType): Int = dataStore.data.first()[indexKey(type)] ?: 0

    suspend fun setConfigForFunction(type: FunctionType, configId: String, modelIndex: Int = 0) {
        // The config id and index are written together, so a function never keeps an index left
        // over from another config.
        dataStore.edit {
            it[configKey(type)] = configId
            it[indexKey(type)] = modelIndex
        }
    }

    /** Points every function that used [configId] back at the default config; returns those functions. */
    suspend fun resetFunctionsUsingConfig(configId: String): List<FunctionType> {
        // Unmapped functions report the default id, so passing DEFAULT_CONFIG_ID also returns
        // them; removing their keys, which are already absent, changes nothing.
        val changed = functionConfigMappingFlow.first().filterValues { it == configId }.keys.toList()
        // Removing the keys instead of writing the default id makes the fallback in the mapping
        // flow take effect and resets the index to 0.
        if (changed.isNotEmpty()) dataStore.edit { p -> changed.forEach { p.remove(configKey(it)); p.remove(indexKey(it)) } }
        return changed
    }
}
