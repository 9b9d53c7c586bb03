package com.ai.assistance.operit.util.stream

/** What one more character did to a [StreamKmpGraph]. */
sealed class StreamKmpMatchResult {
    /** The pattern ends at this character. */
    object Match : StreamKmpMatchResult()

    /** A part of the pattern ends at this character; more characters may complete it. */
    object InProgress : StreamKmpMatchResult()

    /** No part of the pattern ends at this character. */
    object NoMatch : StreamKmpMatchResult()
}

/** One piece of a pattern made with [kmpPattern]. */
sealed class KmpPatternElement {
    class CharClass(val matches: (Char) -> Boolean) : KmpPatternElement()

    class Sequence(val elements: List<KmpPatternElement>) : KmpPatternElement()

    /** Zero or more repeats, as many as the text allows. */
    class Star(val body: Sequence) : KmpPatternElement()

    /** A numbered part of the pattern; it matches like a plain sequence. */
    class Group(val index: Int, val body: Sequence) : KmpPatternElement()
}

class KmpPatternBuilder {
    private val elements = ArrayList<KmpPatternElement>()

    fun literal(text: String) {
        for (ch in text) char(ch)
    }

    fun char(c: Char) {
        elements.add(KmpPatternElement.CharClass { it == c })
    }

    fun noneOf(vararg chars: Char) {
        elements.add(KmpPatternElement.CharClass { it !in chars })
    }

    fun group(index: Int, block: KmpPatternBuilder.() -> Unit) {
        elements.add(KmpPatternElement.Group(index, KmpPatternBuilder().apply(block).build()))
    }

    fun greedyStar(block: KmpPatternBuilder.() -> Unit) {
        elements.add(KmpPatternElement.Star(KmpPatternBuilder().apply(block).build()))
    }

    fun build(): KmpPatternElement.Sequence = KmpPatternElement.Sequence(elements.toList())
}

/** Builds a pattern for [StreamKmpGraphBuilder.build]. */
fun kmpPattern(block: KmpPatternBuilder.() -> Unit): KmpPatternElement.Sequence =
    KmpPatternBuilder().apply(block).build()

/**
 * Streaming matcher: a state graph made from a pattern, fed one character at a time. Like KMP, a
 * match may start at any character, and a failed partial match falls back to any shorter partial
 * match still alive, so overlapping starts ("\\\\[" for "\\[") are found.
 */
class StreamKmpGraph internal constructor(
    // For each state: the character test of its one consuming edge, or null.
    private val tests: List<((Char) -> Boolean)?>,
    // For each state: the state its consuming edge leads to.
    private val next: IntArray,
    // For each state: the states reached without consuming a character.
    private val epsilon: List<IntArray>,
    private val start: Int,
    private val accept: Int
) {
    private val startClosure = closure(listOf(start))
    private var active: Set<Int> = emptySet()

    fun processChar(c: Char): StreamKmpMatchResult {
        val moved = ArrayList<Int>()
        for (s in active + startClosure) {
            val test = tests[s]
            if (test != null && test(c)) moved.add(next[s])
        }
        val reached = closure(moved)
        active = reached - accept
        return when {
            accept in reached -> StreamKmpMatchResult.Match
            reached.isNotEmpty() -> StreamKmpMatchResult.InProgress
            else -> StreamKmpMatchResult.NoMatch
        }
    }

    fun reset() {
        active = emptySet()
    }

    private fun closure(states: List<Int>): Set<Int> {
        val seen = LinkedHashSet<Int>()
        val stack = ArrayDeque(states)
        while (stack.isNotEmpty()) {
            val s = stack.removeLast()
            if (seen.add(s)) epsilon[s].forEach { stack.addLast(it) }
        }
        return seen
    }
}

/** Turns a pattern into a [StreamKmpGraph]. */
class StreamKmpGraphBuilder {
    private val tests = ArrayList<((Char) -> Boolean)?>()
    private val next = ArrayList<Int>()
    private val epsilon = ArrayList<MutableList<Int>>()

    fun build(pattern: KmpPatternElement.Sequence): StreamKmpGraph {
        tests.clear()
        next.clear()
        epsilon.clear()
        val start = newState()
        val end = add(pattern, start)
        return StreamKmpGraph(
            tests.toList(),
            next.toIntArray(),
            epsilon.map { it.toIntArray() },
            start,
            end
        )
    }

    private fun newState(): Int {
        tests.add(null)
        next.add(-1)
        epsilon.add(ArrayList())
        return tests.lastIndex
    }

    // Adds the element after state [from]; returns the state where it ends.
    private fun add(element: KmpPatternElement, from: Int): Int = when (element) {
        is KmpPatternElement.CharClass -> {
            val to = newState()
            tests[from] = element.matches
            next[from] = to
            to
        }
        is KmpPatternElement.Sequence -> element.elements.fold(from) { state, e ->
            // A state has one consuming edge; a fresh state keeps edges apart.
            val entry = if (tests[state] != null) newState().also { epsilon[state].add(it) } else state
            add(e, entry)
        }
        is KmpPatternElement.Group -> add(element.body, from)
        is KmpPatternElement.Star -> {
            val loop = newState()
            epsilon[from].add(loop)
            val bodyEnd = add(element.body, loop)
            val exit = newState()
            epsilon[bodyEnd].add(loop)
            epsilon[loop].add(exit)
            exit
        }
    }
}
