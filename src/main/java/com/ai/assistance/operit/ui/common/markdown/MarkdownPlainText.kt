/*
 * Turns markdown into plain text in three passes. First, LaTeX formulas outside code spans and
 * fences are cut out and replaced by numbered NUL-delimited placeholders, so markup stripping
 * cannot touch them. Next, the remaining text is stripped of markup line by line, with code fences
 * toggling verbatim mode. Finally, the placeholders are replaced by the converted formulas.
 */
package com.ai.assistance.operit.ui.common.markdown

/**
 * Markdown made into plain text for the clipboard: markup (headings, emphasis, code fences and
 * backticks, links, images, quotes, rules, table pipes, `<br>`) is dropped, and the LaTeX formulas
 * are replaced by what [convertLatex] makes of them (all formulas in one call, in order; a result
 * of another size leaves the formulas as written).
 */
suspend fun markdownToPlainTextForCopy(
    markdown: String,
    convertLatex: suspend (List<String>) -> List<String>
): String {
    val formulas = ArrayList<String>()
    val code = codeRanges(markdown)
    val withPlaceholders = LATEX.replace(markdown) { match ->
        if (code.any { match.range.first <= it.last && it.first <= match.range.last }) return@replace match.value
        formulas.add(match.value)
        "\u0000${formulas.size - 1}\u0000"
    }
    val plain = plainLines(withPlaceholders)
    // The converter is not called when there are no formulas.
    val converted = if (formulas.isEmpty()) emptyList() else convertLatex(formulas)
    val replacements = if (converted.size == formulas.size) converted else formulas
    return PLACEHOLDER.replace(plain) { replacements[it.groupValues[1].toInt()] }
}

/**
 * The single-dollar form must not follow a word character or '$', must not start with whitespace,
 * '$' or a digit, and must not end with whitespace. So "$5 and $10" is not a formula.
 */
private val LATEX = Regex("""\$\$[\s\S]+?\$\$|\\\[[\s\S]+?\\]|\\\([\s\S]+?\\\)|(?<![\w$])\$[^\s$\d][^$\n]*?(?<!\s)\$""")
private val PLACEHOLDER = Regex("\u0000(\\d+)\u0000")
private val FENCE = Regex("""^\s*(```|~~~)""")
private val HEADING = Regex("""^\s{0,3}#{1,6}\s+""")
private val QUOTE = Regex("""^\s{0,3}>\s?""")
private val RULE = Regex("""^\s{0,3}([-*_])(\s*\1){2,}\s*$""")
private val TABLE_SEPARATOR = Regex("""^\s*\|?\s*:?-{2,}:?\s*(\|\s*:?-{2,}:?\s*)*\|?\s*$""")
private val IMAGE = Regex("""!\[([^\]]*)]\([^)]*\)""")
private val LINK = Regex("""\[([^\]]+)]\(([^)]*)\)""")
private val EMPHASIS = Regex("""(\*\*|__|~~)(.+?)\1|(?<![\w*])([*_])(?!\s)(.+?)(?<!\s)\3(?![\w*])""")
private val INLINE_CODE = Regex("""`([^`]+)`""")
private val BREAK = Regex("""<br\s*/?>""", RegexOption.IGNORE_CASE)

/**
 * Returns character ranges of code. A fenced block runs from its opening line's start to its
 * closing line's end; an unclosed fence runs to the end of the text. Inline spans are collected
 * only outside fences. Each line advances the offset by its length plus 1 for the newline.
 */
private fun codeRanges(markdown: String): List<IntRange> {
    val ranges = ArrayList<IntRange>()
    var offset = 0
    var fenceStart = -1
    for (line in markdown.split('\n')) {
        if (FENCE.containsMatchIn(line)) {
            if (fenceStart < 0) {
                fenceStart = offset
            } else {
                ranges.add(fenceStart until offset + line.length)
                fenceStart = -1
            }
        } else if (fenceStart < 0) {
            INLINE_CODE.findAll(line).forEach { ranges.add((it.range.first + offset)..(it.range.last + offset)) }
        }
        offset += line.length + 1
    }
    if (fenceStart >= 0) ranges.add(fenceStart until markdown.length)
    return ranges
}

private fun plainLines(markdown: String): String {
    val out = ArrayList<String>()
    var inCode = false
    for (line in markdown.split('\n')) {
        if (FENCE.containsMatchIn(line)) {
            // Any fence line toggles the mode, whether it opens with backticks or tildes, and the
            // fence line itself is dropped.
            inCode = !inCode
            continue
        }
        if (inCode) {
            out.add(line)
            continue
        }
        // && binds tighter than ||, so a line is skipped if it is a rule, or if it is a separator
        // row that contains a dash.
        if (RULE.matches(line) || TABLE_SEPARATOR.matches(line) && line.contains('-')) continue
        var text = line.replace(HEADING, "").replace(QUOTE, "")
        if (text.trimStart().startsWith("|")) {
            // For example, "| a | b |" becomes "a\tb".
            text = text.trim().trim('|').split('|').joinToString("\t") { it.trim() }
        }
        text = text.replace(IMAGE, "$1")
            .replace(LINK) { m -> if (m.groupValues[2].isBlank()) m.groupValues[1] else "${m.groupValues[1]} (${m.groupValues[2]})" }
            .replace(INLINE_CODE, "$1")
            .replace(BREAK, "\n")
        var previous: String
        // Repeats until nothing changes, so nested emphasis unwraps fully: "**_x_**" becomes "_x_"
        // and then "x".
        do {
            previous = text
            text = text.replace(EMPHASIS) { m -> m.groupValues[2].ifEmpty { m.groupValues[4] } }
        } while (text != previous)
        out.add(text)
    }
    return out.joinToString("\n").trim()
}
