package com.ai.assistance.operit.data.stats

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.ai.assistance.operit.data.preferences.ApiPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.time.LocalDate
import java.time.ZoneId

/** Token usage store; one lock serialises its database access (writes, backups). */
object TokenUsageRepository {
    private val databaseLock = Mutex()

    /**
     * Usage per local day, provider-model and model config, kept as JSON beside the per
     * provider-model counters of [ApiPreferences] (a "stats_" key, cleared with them).
     */
    private val DAILY_USAGE_JSON = stringPreferencesKey("stats_daily_usage")
    private val rowsSerializer = ListSerializer(TokenUsageDailyRow.serializer())
    private val json = Json { ignoreUnknownKeys = true }

    /** Runs [block] while no other access to the token database runs. */
    suspend fun <T> withDatabaseAccess(block: suspend () -> T): T = databaseLock.withLock { block() }

    /**
     * Records one answered request: the provider-model counters and request count of
     * [ApiPreferences], and the day's row.
     */
    suspend fun recordRequest(
        context: Context,
        providerModel: String,
        configId: String,
        inputTokens: Int,
        outputTokens: Int,
        cachedInputTokens: Int = 0,
        atMs: Long = System.currentTimeMillis()
    ) = withDatabaseAccess {
        val preferences = ApiPreferences.getInstance(context)
        preferences.updateTokensForProviderModel(providerModel, inputTokens, outputTokens, cachedInputTokens)
        val day = java.time.Instant.ofEpochMilli(atMs).atZone(ZoneId.systemDefault()).toLocalDate().toString()
        preferences.dataStore.edit { p ->
            val rows = decode(p[DAILY_USAGE_JSON]).toMutableList()
            val index = rows.indexOfFirst { it.date == day && it.providerModel == providerModel && it.configId == configId }
            val old = if (index >= 0) rows[index] else TokenUsageDailyRow(day, providerModel, configId)
            val updated = old.copy(
                requests = old.requests + 1,
                inputTokens = old.inputTokens + inputTokens,
                cachedInputTokens = old.cachedInputTokens + cachedInputTokens,
                outputTokens = old.outputTokens + outputTokens
            )
            if (index >= 0) rows[index] = updated else rows.add(updated)
            p[DAILY_USAGE_JSON] = json.encodeToString(rowsSerializer, rows)
        }
    }

    /** Every day's rows (the day is the local date of the device when recorded). */
    suspend fun dailyRows(context: Context): List<TokenUsageDailyRow> =
        decode(ApiPreferences.getInstance(context).dataStore.data.first()[DAILY_USAGE_JSON])

    private fun decode(raw: String?): List<TokenUsageDailyRow> =
        if (raw.isNullOrBlank()) emptyList()
        else runCatching { json.decodeFromString(rowsSerializer, raw) }.getOrElse { emptyList() }
}

/** Usage of one provider-model under one config on one day ([date] ISO yyyy-MM-dd). */
@Serializable
data class TokenUsageDailyRow(
    val date: String,
    val providerModel: String,
    val configId: String = "",
    val requests: Long = 0L,
    val inputTokens: Long = 0L,
    val cachedInputTokens: Long = 0L,
    val outputTokens: Long = 0L
) {
    val localDate: LocalDate get() = LocalDate.parse(date)
}
