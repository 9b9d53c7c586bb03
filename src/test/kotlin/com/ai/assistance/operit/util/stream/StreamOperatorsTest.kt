/*
 * Checks the Stream operators of this package by collecting small streams into lists and comparing
 * them with expected values. Tests under runTest use a virtual clock, so delay and debounce finish
 * at once while currentTime still counts the skipped milliseconds. The throttle and timeout tests
 * use runBlocking with Thread.sleep, so their windows are measured in real time. Each test builds
 * its own streams. The splitting tests drain each group's inner stream before the next group
 * arrives.
 */
package com.ai.assistance.operit.util.stream

import com.ai.assistance.operit.util.stream.plugins.StreamPlugin
import com.ai.assistance.operit.util.stream.plugins.StreamXmlPlugin
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric host: runTest in a plain-JVM test sets up Dispatchers.Main outside the sandbox,
// which breaks later Robolectric tests in the same JVM.
@RunWith(RobolectricTestRunner::class)
class StreamOperatorsTest {
    /**
     * Gathers values in arrival order and returns only after collect returns, so assertions on the
     * result see the whole output.
     */
    private suspend fun <T> Stream<T>.toList(): List<T> {
        val out = ArrayList<T>()
        collect { out.add(it) }
        return out
    }

    /**
     * Turns the varargs into a finite Flow and then a Stream that ends after the last value.
     */
    private fun <T> streamOf(vararg values: T): Stream<T> = values.asList().asFlow().asStream()

    @Test
    fun chainedOperatorsTransformValues() = runTest {
        // Trace: distinctUntilChanged gives 1,2,3,4,5,6; drop(1) gives 2..6; map gives
        // 20,30,40,50,60; filter removes 40; concat appends 7; flatMap doubles every value.
        val result = streamOf(1, 1, 2, 3, 3, 4, 5, 6)
            .distinctUntilChanged()
            .drop(1)
            .map { it * 10 }
            .filter { it != 40 }
            .concat(streamOf(7))
            .flatMap { streamOf(it, it) }
            .toList()
        assertEquals(listOf(20, 20, 30, 30, 50, 50, 60, 60, 7, 7), result)
        // String.stream() is expected to emit each character as a separate value.
        assertEquals(listOf('a', 'b'), "ab".stream().toList())
    }

    @Test
    fun takeStopsTheUpstream() = runTest {
        var produced = 0
        val source = stream {
            repeat(100) {
                produced++
                emit(it)
            }
        }
        assertEquals(listOf(0, 1, 2), source.take(3).toList())
        // Only 3 values are produced because take stops the producer after the third value instead
        // of letting repeat run 100 times.
        assertEquals(3, produced)
        assertEquals(emptyList<Int>(), source.take(0).toList())
    }

    @Test
    fun debounceAndDelayFollowTheClock() = runTest {
        val bursts = stream {
            emit(1); emit(2)
            kotlinx.coroutines.delay(200)
            emit(3)
        }
        // 2 arrives before 1's 100 ms quiet time ends, so 1 is dropped; 3 is still expected as the
        // last value when the source finishes.
        assertEquals(listOf(2, 3), bursts.debounce(100.milliseconds).toList())

        val start = currentTime
        assertEquals(listOf(1, 2), streamOf(1, 2).delay(50.milliseconds).toList())
        // Two values at 50 ms each add 100 virtual ms, so the delay applies to every value, not
        // once per stream.
        assertEquals(100, currentTime - start)
    }

    @Test
    fun throttleKeepsFirstOrLastOfEachWindow() = runBlocking {
        val source = stream {
            emit(1); emit(2)
            // This is a real sleep, not virtual time: 1 and 2 fall in the first 100 ms window, and
            // 3 and 4 fall in a later one.
            Thread.sleep(120)
            emit(3); emit(4)
        }
        assertEquals(listOf(1, 3), source.throttleFirst(100.milliseconds).toList())
        // throttleLast is expected to keep the leading 1 and 3 and also 4, the last value before
        // the source ends.
        assertEquals(listOf(1, 3, 4), source.throttleLast(100.milliseconds).toList())
    }

    @Test
    fun timeoutFailsOnALateValue() = runBlocking {
        val late = stream {
            emit(1)
            // An 80 ms gap exceeds the 30 ms timeout but not the 1000 ms one below.
            Thread.sleep(80)
            emit(2)
        }
        val seen = ArrayList<Int>()
        try {
            late.timeout(30.milliseconds).collect { seen.add(it) }
            fail("expected timeout")
        } catch (e: TimeoutException) {
            // Values delivered before the timeout stay with the collector; the exception does not
            // take them back.
            assertEquals(listOf(1), seen)
        }
        assertEquals(listOf(1, 2), late.timeout(1000.milliseconds).toList())
    }

    @Test
    fun timeoutTriggerFiresOnlyWhenQuiet() = runTest {
        val quiet = stream {
            emit("a")
            kotlinx.coroutines.delay(500)
            emit("b")
        }
        val seen = ArrayList<String>()
        try {
            // After 100 quiet virtual ms, "timeout" is delivered and then the Duration form
            // throws, so "b" is never seen.
            quiet.timeoutTrigger(100.milliseconds, "timeout").collect { seen.add(it) }
            fail("expected timeout")
        } catch (e: TimeoutException) {
            assertEquals(listOf("a", "timeout"), seen)
        }
        assertEquals(listOf("a", "b"), quiet.timeoutTrigger(1000.milliseconds, "t").toList())
        // The Long form emits the value on each quiet spell and goes on.
        assertEquals(listOf("a", "idle", "b"), quiet.timeoutTrigger(300L, "idle").toList())
    }

    @Test
    fun shareReplaysToEveryCollector() = runTest {
        // replay = Int.MAX_VALUE keeps every value, so both collectors get 1, 2 and 3 whenever
        // they subscribe; backgroundScope is cancelled when runTest ends.
        val shared = streamOf(1, 2, 3).share(backgroundScope, replay = Int.MAX_VALUE)
        val first = async { shared.toList() }
        val second = async { shared.toList() }
        assertEquals(listOf(1, 2, 3), first.await())
        assertEquals(listOf(1, 2, 3), second.await())

        val manual = MutableSharedStream<String>(replay = 10)
        manual.emit("x")
        // Dropping the cache removes "x", so the later collector is replayed only "y".
        manual.resetReplayCache()
        manual.emit("y")
        (manual as MutableSharedStreamImpl).close()
        assertEquals(listOf("y"), manual.toList())
    }

    @Test
    fun textEventsAndRollbackPrefixTravelTogether() = runTest {
        val events = streamOf(TextStreamEvent(TextStreamEventType.SAVEPOINT, "s1"))
        val decorated = streamOf("a").withRollbackPrefix("pre").withTextEventChannel(events)
        // The outer wrapper still exposes the rollback prefix set by the inner one, and values
        // pass through unchanged.
        assertEquals("pre", (decorated as StreamRollbackPrefix).rollbackPrefix)
        assertEquals(events, (decorated as TextStreamEventCarrier).eventChannel)
        assertEquals(listOf("a"), decorated.toList())

        val tracker = TextStreamRevisionTracker()
        tracker.append("Hello")
        tracker.savepoint("s1")
        tracker.append(" world")
        tracker.savepoint("s2")
        // Rolling back to s1 drops " world". s2 was made after s1 and is then gone, so it gives
        // null, as an unknown name does.
        assertEquals("Hello", tracker.rollback("s1").toString())
        assertEquals(null, tracker.rollback("s2"))
        assertEquals(null, tracker.rollback("unknown"))
        // Appending continues from the rolled-back text.
        assertEquals("Hello!", tracker.append("!").toString())
    }

    @Test
    fun splitByStringSeparatesPluginText() = runTest {
        val xml = StreamXmlPlugin()
        // The tag name and the closing tag are cut across chunks, so matching must carry over
        // between pushes; text around the tag forms null-tagged groups.
        val chunks = streamOf("Hi <tool na", "me=\"a\">x</to", "ol> bye")
        val groups = ArrayList<Pair<StreamPlugin?, String>>()
        chunks.splitByString(listOf(xml)).collect { group ->
            val text = StringBuilder()
            group.stream.collect { text.append(it) }
            groups.add(group.tag to text.toString())
        }
        assertEquals(
            listOf(null to "Hi ", xml to "<tool name=\"a\">x</tool>", null to " bye"),
            groups
        )
    }

    @Test
    fun splitByEndsItsGroupsWhenUpstreamFails() = runTest {
        val failing = stream<Char> {
            emit('a')
            throw IllegalStateException("boom")
        }
        try {
            // The inner streams are drained inside the outer collect, and the upstream's exception
            // is expected to reach this caller.
            failing.splitBy(listOf(StreamXmlPlugin())).collect { it.stream.collect { } }
            fail("expected failure")
        } catch (e: IllegalStateException) {
            assertTrue(e.message == "boom")
        }
    }
}
