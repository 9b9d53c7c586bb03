package com.ai.assistance.operit.util.markdown

/**
 * Kinds of markdown blocks and inline spans the splitters produce. The markdown splitter session
 * reports a kind by its ordinal.
 */
enum class MarkdownProcessorType {
    PLAIN_TEXT,
    HTML_BREAK,
    HORIZONTAL_RULE,
    BLOCK_LATEX,
    INLINE_LATEX,
    CODE_BLOCK,
    TABLE,
    XML_BLOCK,
    PLAN_EXECUTION
}
