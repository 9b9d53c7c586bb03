package com.ai.assistance.operit.util

import android.content.Context

/**
 * Turns LaTeX formulas into MathML (`<math>…</math>`), so copied text keeps its formulas for
 * editors that read MathML. Covers the common part of LaTeX math: letters, numbers, operators,
 * groups, `^`/`_`, `\frac`, `\sqrt`, `\text`, `\left`/`\right`, Greek letters and usual symbols.
 */
object LatexMathMlConverter {
    /** One MathML string per formula, in order; display formulas are marked as blocks. */
    fun convertAll(context: Context, items: List<String>): List<String> = items.map { convert(it) }

    fun convert(latex: String): String {
        val trimmed = latex.trim()
        val (body, display) = when {
            trimmed.startsWith("$$") && trimmed.endsWith("$$") && trimmed.length >= 4 ->
                trimmed.substring(2, trimmed.length - 2) to true
            trimmed.startsWith("\\[") && trimmed.endsWith("\\]") -> trimmed.substring(2, trimmed.length - 2) to true
            trimmed.startsWith("\\(") && trimmed.endsWith("\\)") -> trimmed.substring(2, trimmed.length - 2) to false
            trimmed.startsWith("$") && trimmed.endsWith("$") && trimmed.length >= 2 ->
                trimmed.substring(1, trimmed.length - 1) to false
            else -> trimmed to false
        }
        val mode = if (display) " display=\"block\"" else ""
        return "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"$mode><mrow>${Parser(body).parseRow(null)}</mrow></math>"
    }

    private val SYMBOLS = mapOf(
        "alpha" to "α", "beta" to "β", "gamma" to "γ", "delta" to "δ", "epsilon" to "ε",
        "varepsilon" to "ε", "zeta" to "ζ", "eta" to "η", "theta" to "θ", "iota" to "ι",
        "kappa" to "κ", "lambda" to "λ", "mu" to "μ", "nu" to "ν", "xi" to "ξ", "pi" to "π",
        "rho" to "ρ", "sigma" to "σ", "tau" to "τ", "upsilon" to "υ", "phi" to "φ",
        "varphi" to "φ", "chi" to "χ", "psi" to "ψ", "omega" to "ω", "Gamma" to "Γ",
        "Delta" to "Δ", "Theta" to "Θ", "Lambda" to "Λ", "Xi" to "Ξ", "Pi" to "Π",
        "Sigma" to "Σ", "Phi" to "Φ", "Psi" to "Ψ", "Omega" to "Ω", "infty" to "∞",
        "partial" to "∂", "nabla" to "∇"
    )

    private val OPERATORS = mapOf(
        "cdot" to "·", "times" to "×", "div" to "÷", "pm" to "±", "mp" to "∓", "le" to "≤",
        "leq" to "≤", "ge" to "≥", "geq" to "≥", "neq" to "≠", "ne" to "≠", "approx" to "≈",
        "equiv" to "≡", "sim" to "∼", "to" to "→", "rightarrow" to "→", "leftarrow" to "←",
        "Rightarrow" to "⇒", "Leftarrow" to "⇐", "leftrightarrow" to "↔", "in" to "∈",
        "notin" to "∉", "subset" to "⊂", "subseteq" to "⊆", "cup" to "∪", "cap" to "∩",
        "forall" to "∀", "exists" to "∃", "sum" to "∑", "prod" to "∏", "int" to "∫",
        "oint" to "∮", "ldots" to "…", "cdots" to "⋯", "circ" to "∘", "land" to "∧", "lor" to "∨",
        "neg" to "¬", "mid" to "∣"
    )

    private val FUNCTIONS = setOf("sin", "cos", "tan", "log", "ln", "exp", "lim", "max", "min", "det")

    private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private class Parser(private val s: String) {
        private var i = 0

        // Reads items up to [end] (or the end of the text), with ^ and _ attached to the item
        // before them.
        fun parseRow(end: Char?): String {
            val out = StringBuilder()
            while (i < s.length) {
                val c = s[i]
                if (end != null && c == end) {
                    i++
                    break
                }
                if (c == '\\' && s.startsWith("\\right", i)) break
                val atom = parseAtom() ?: continue
                out.append(withScripts(atom))
            }
            return out.toString()
        }

        private fun withScripts(base: String): String {
            var sub: String? = null
            var sup: String? = null
            while (i < s.length && (s[i] == '^' || s[i] == '_')) {
                val isSup = s[i] == '^'
                i++
                val arg = parseArgument()
                if (isSup) sup = arg else sub = arg
            }
            return when {
                sub != null && sup != null -> "<msubsup>$base$sub$sup</msubsup>"
                sup != null -> "<msup>$base$sup</msup>"
                sub != null -> "<msub>$base$sub</msub>"
                else -> base
            }
        }

        private fun parseArgument(): String {
            skipSpaces()
            if (i >= s.length) return "<mrow></mrow>"
            if (s[i] == '{') {
                i++
                return "<mrow>${parseRow('}')}</mrow>"
            }
            return parseAtom() ?: "<mrow></mrow>"
        }

        private fun skipSpaces() {
            while (i < s.length && s[i].isWhitespace()) i++
        }

        private fun parseAtom(): String? {
            val c = s[i]
            return when {
                c.isWhitespace() -> {
                    i++
                    null
                }
                c == '{' -> {
                    i++
                    "<mrow>${parseRow('}')}</mrow>"
                }
                c == '}' -> {
                    i++
                    null
                }
                c == '\\' -> parseCommand()
                c.isDigit() || c == '.' -> {
                    val start = i
                    while (i < s.length && (s[i].isDigit() || s[i] == '.')) i++
                    "<mn>${s.substring(start, i)}</mn>"
                }
                c.isLetter() -> {
                    i++
                    "<mi>$c</mi>"
                }
                else -> {
                    i++
                    "<mo>${escape(c.toString())}</mo>"
                }
            }
        }

        private fun parseCommand(): String? {
            i++
            if (i >= s.length) return "<mo>\\</mo>"
            if (!s[i].isLetter()) {
                val c = s[i++]
                return when (c) {
                    ',', ';', ':', '!', ' ' -> "<mspace width=\"0.2em\"/>"
                    '\\' -> "<mspace linebreak=\"newline\"/>"
                    else -> "<mo>${escape(c.toString())}</mo>"
                }
            }
            val start = i
            while (i < s.length && s[i].isLetter()) i++
            val name = s.substring(start, i)
            return when {
                name == "frac" || name == "dfrac" || name == "tfrac" ->
                    "<mfrac>${parseArgument()}${parseArgument()}</mfrac>"
                name == "sqrt" -> {
                    skipSpaces()
                    if (i < s.length && s[i] == '[') {
                        i++
                        val index = parseRow(']')
                        "<mroot>${parseArgument()}<mrow>$index</mrow></mroot>"
                    } else {
                        "<msqrt>${parseArgument()}</msqrt>"
                    }
                }
                name == "text" || name == "mathrm" || name == "operatorname" -> {
                    skipSpaces()
                    if (i < s.length && s[i] == '{') {
                        val close = s.indexOf('}', i).let { if (it < 0) s.length else it }
                        val text = s.substring(i + 1, close)
                        i = (close + 1).coerceAtMost(s.length)
                        if (name == "text") "<mtext>${escape(text)}</mtext>" else "<mi mathvariant=\"normal\">${escape(text)}</mi>"
                    } else {
                        parseArgument()
                    }
                }
                name == "left" || name == "right" -> {
                    skipSpaces()
                    if (i >= s.length) return null
                    val delimiter = if (s[i] == '\\') {
                        i++
                        s[i++].toString()
                    } else {
                        s[i++].toString()
                    }
                    val mo = if (delimiter == ".") "" else "<mo>${escape(delimiter)}</mo>"
                    if (name == "left") "<mrow>$mo${parseRow(null)}${closeRight()}</mrow>" else mo
                }
                name in SYMBOLS -> "<mi>${SYMBOLS.getValue(name)}</mi>"
                name in OPERATORS -> "<mo>${OPERATORS.getValue(name)}</mo>"
                name in FUNCTIONS -> "<mi>$name</mi>"
                name == "quad" || name == "qquad" -> "<mspace width=\"1em\"/>"
                else -> "<mi>${escape(name)}</mi>"
            }
        }

        // After a \left group: reads the matching \right and its delimiter.
        private fun closeRight(): String {
            if (!s.startsWith("\\right", i)) return ""
            return parseCommand() ?: ""
        }
    }
}
