/*
 * End-to-end check of token usage statistics. chatOnce sends one message to StandInChatServer
 * through ChatServiceCore so usage gets recorded. The first test then opens the statistics screen
 * from the drawer, and a TokenUsageStatisticsViewModel checks the totals, lifetime total, daily
 * activity and the cost after saving a price. The second test checks that a negative price is
 * refused and not stored, and that activityRangeForMode returns null or a Monday-started range
 * depending on the mode. A model name unique to each instance keeps these rows apart from usage
 * stored by earlier runs. The server and the IO scope belong to the instance and are released in
 * tearDown.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.ai.assistance.operit.data.collects.PricingCurrency
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.stats.TokenActivityViewMode
import com.ai.assistance.operit.data.stats.TokenStatsPriceDraft
import com.ai.assistance.operit.data.stats.TokenStatsPriceManager
import com.ai.assistance.operit.services.ChatServiceCore
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.ui.main.MainActivity
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TokenUsageStatisticsTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * The server starts when the test instance is built, before the rule launches MainActivity's
     * test.
     */
    private val server = StandInChatServer().also { it.start() }
    /**
     * With SupervisorJob, a failing child coroutine does not cancel the others. The scope is
     * cancelled in tearDown so chat-core work started here does not outlive the test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val model = "stats-model-${System.nanoTime()}"
    /**
     * The key the statistics use for a model: the OPENAI_GENERIC provider prefix, a colon, then
     * the model name.
     */
    private val providerModel = "OPENAI_GENERIC:$model"

    @After
    fun tearDown() {
        scope.cancel()
        server.stop()
    }

    /**
     * Points the default model config at the server with key "k" and this model. It then waits
     * until ChatServiceCore reports that model as active, so the message does not go out under a
     * previous config. Next it creates a chat and sends. sendUserMessage returns a nullable Job:
     * !! fails the test if it is null, and join waits up to 30 s for the reply to finish.
     */
    private fun chatOnce(text: String) = runBlocking {
        val context = composeRule.activity.applicationContext
        ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "k", server.endpoint, model)
        val core = ChatServiceCore(context, scope)
        withTimeout(10_000) { core.apiConfigDelegate.activeChatModelConfig.first { it?.modelName == model } }
        core.createNewChat()
        core.updateUserMessage(text)
        withTimeout(30_000) { core.sendUserMessage()!!.join() }
    }

    /**
     * Polls on the test thread, idling the main looper before each read so queued state updates
     * land. It returns the first state that is no longer loading and passes check. After 15 s it
     * throws with the last state in the message.
     */
    private fun TokenUsageStatisticsViewModel.awaitLoaded(check: (TokenStatsUiState) -> Boolean = { true }): TokenStatsUiState {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            val s = state.value
            if (!s.loading && check(s)) return s
            Thread.sleep(20)
        }
        throw AssertionError("statistics did not load: ${state.value}")
    }

    // After chatting with the stand-in model, the statistics screen (drawer ->
    // Token statistics) lists the model; a user price gives the range a cost; the activity
    // card counts today's tokens.
    @Test
    fun chatUsageShowsOnTheStatisticsScreenAndIsPriced() {
        chatOnce("count my tokens please")

        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.waitForIdle()
        val lists = composeRule.onAllNodes(hasScrollToKeyAction())
        // Each scrollable list is scrolled to the key "token_statistics". runCatching skips lists
        // that hold no item with that key and so throw.
        for (i in lists.fetchSemanticsNodes().indices) runCatching { lists[i].performScrollToKey("token_statistics") }
        composeRule.onNode(hasText("Token statistics") and hasClickAction()).performClick()
        // Each check advances the main clock by 100 ms, then looks for any node whose text
        // contains the providerModel key. This shows the screen has listed the model.
        composeRule.waitUntil(15_000) {
            composeRule.mainClock.advanceTimeBy(100)
            composeRule.onAllNodes(hasText(providerModel, substring = true)).fetchSemanticsNodes().isNotEmpty()
        }

        // A separate view-model instance built on the activity reads the same recorded usage the
        // screen showed.
        val vm = TokenUsageStatisticsViewModel(composeRule.activity)
        val loaded = vm.awaitLoaded()
        // single() throws if the model has no row or more than one, so exactly one row is
        // required.
        val row = loaded.rangeData!!.displayModels.single { it.providerModel == providerModel }
        assertEquals(1L, row.totals.requests)
        assertTrue(row.totals.totalTokens > 0)
        // The row's identities must be exactly one, with the default config id that chatOnce
        // updated.
        assertEquals(listOf(ModelConfigManager.DEFAULT_CONFIG_ID), row.identities.map { it.configId })
        assertTrue(loaded.lifetime!!.totals.totalTokens >= row.totals.totalTokens)
        // The last daily bucket is taken as today's and must hold at least this model's tokens.
        assertTrue(loaded.activity.rangeData!!.daily.last().tokens >= row.totals.totalTokens)

        // 1,000,000 per million tokens: the cost equals the token count (in USD).
        vm.savePrice(TokenStatsPriceDraft(providerModel, inputPricePerMillion = "1000000", outputPricePerMillion = "1000000"))
        // Saving is asynchronous, so the test waits for a loaded state whose prices include this
        // model's key.
        val priced = vm.awaitLoaded { s -> s.prices.any { it.providerModel == providerModel } }
        val cost = priced.rangeData!!.displayModels.single { it.providerModel == providerModel }.cost
        // For example, 1,234 tokens at 1,000,000 per million cost 1,234 × 1,000,000 / 1,000,000 =
        // 1,234, within a 1e-6 tolerance.
        assertEquals(row.totals.totalTokens.toDouble(), cost.amount, 1e-6)
        assertEquals(PricingCurrency.USD, cost.currency)
    }

    @Test
    fun invalidPriceIsRefusedAndActivityRanges() {
        val vm = TokenUsageStatisticsViewModel(composeRule.activity)
        vm.awaitLoaded()
        // Only the input price is given, and it is negative.
        vm.savePrice(TokenStatsPriceDraft("OPENAI_GENERIC:bad-$model", inputPricePerMillion = "-3"))
        val end = System.currentTimeMillis() + 10_000
        // Waits up to 10 s for any action message. After the loop, !! fails the test if none
        // arrived.
        while (vm.actionMessage.value == null && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertTrue(vm.actionMessage.value!!.isError)
        // Reads stored settings straight from TokenStatsPriceManager, so the check covers what was
        // persisted and not just the view-model state.
        assertTrue(runBlocking { TokenStatsPriceManager(composeRule.activity).allPriceSettings() }.none { it.providerModel.contains("bad-") })

        val zone = ZoneId.of("UTC")
        val anchor = LocalDate.of(2026, 12, 16)
        // Cumulative needs a first recorded day; weekly starts on a Monday, 12 weeks back.
        assertNull(activityRangeForMode(TokenActivityViewMode.CUMULATIVE, anchor, null, zone))
        // !! asserts that the weekly mode, unlike cumulative, needs no first recorded day.
        val weekly = activityRangeForMode(TokenActivityViewMode.WEEKLY, anchor, null, zone)!!
        // startMs is turned back into a date in the same UTC zone, so the day-of-week check does
        // not depend on the machine's zone.
        val start = java.time.Instant.ofEpochMilli(weekly.startMs).atZone(zone).toLocalDate()
        assertEquals(DayOfWeek.MONDAY, start.dayOfWeek)
        // The exclusive end is midnight UTC after the anchor day, so the range covers the whole
        // anchor day.
        assertEquals(anchor.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli(), weekly.endExclusiveMs)
    }
}
