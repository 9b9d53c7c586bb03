package com.ai.assistance.operit.ui.common.markdown

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.util.LatexMathMlConverter
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarkdownPlainTextTest {
    @Test
    fun copyDropsMarkupAndConvertsFormulas() = runTest {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val markdown = "# Title\n**Bold** and *it* with `code`, [site](http://x) costs \$5.\n" +
            "---\n| a | b |\n|---|---|\n| 1 | 2 |\n```kotlin\nval x = 1\n```\nArea \$\\frac{a}{2}\$"
        val text = markdownToPlainTextForCopy(markdown) { LatexMathMlConverter.convertAll(context, it) }
        assertEquals(
            "Title\nBold and it with code, site (http://x) costs \$5.\na\tb\n1\t2\nval x = 1\nArea " +
                "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><mrow><mfrac><mrow><mi>a</mi></mrow>" +
                "<mrow><mn>2</mn></mrow></mfrac></mrow></math>",
            text
        )
        assertEquals(
            "<math xmlns=\"http://www.w3.org/1998/Math/MathML\" display=\"block\"><mrow>" +
                "<msubsup><mo>∑</mo><mrow><mi>i</mi><mo>=</mo><mn>1</mn></mrow><mi>n</mi></msubsup>" +
                "<msup><mi>x</mi><mn>2</mn></msup><mo>≤</mo><msqrt><mrow><mi>α</mi></mrow></msqrt></mrow></math>",
            LatexMathMlConverter.convert("$$\\sum_{i=1}^n x^2 \\le \\sqrt{\\alpha}$$")
        )
    }

    @Test
    fun codeIsCopiedAsWrittenWithoutFormulaConversion() = runTest {
        val text = markdownToPlainTextForCopy("Run `echo \$HOME\$x`\n```\nprice=\$a\$\n```") { formulas -> formulas.map { "converted" } }
        assertEquals("Run echo \$HOME\$x\nprice=\$a\$", text)
    }

    @Test
    fun leftRightDelimitersCloseTheirGroup() {
        assertEquals(
            "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><mrow><mrow><mo>(</mo><mi>x</mi><mo>)</mo></mrow></mrow></math>",
            LatexMathMlConverter.convert("\\left( x \\right)")
        )
    }
}
