package ru.noties.jlatexmath.android;

public final class R {

    private R() {
    }

    public static final class attr {

        public static int jlmv_alignHorizontal = 2130969228;
        public static int jlmv_alignVertical = 2130969229;
        public static int jlmv_background = 2130969230;
        public static int jlmv_latex = 2130969231;
        public static int jlmv_textColor = 2130969232;
        public static int jlmv_textSize = 2130969233;

        private attr() {
        }
    }

    public static final class id {

        public static int center = 2131361895;
        public static int end = 2131362057;
        public static int start = 2131362371;

        private id() {
        }
    }

    public static final class styleable {

        public static int[] JLatexMathView = {
                attr.jlmv_alignHorizontal,
                attr.jlmv_alignVertical,
                attr.jlmv_background,
                attr.jlmv_latex,
                attr.jlmv_textColor,
                attr.jlmv_textSize
        };
        public static int JLatexMathView_jlmv_alignHorizontal = 0;
        public static int JLatexMathView_jlmv_alignVertical = 1;
        public static int JLatexMathView_jlmv_background = 2;
        public static int JLatexMathView_jlmv_latex = 3;
        public static int JLatexMathView_jlmv_textColor = 4;
        public static int JLatexMathView_jlmv_textSize = 5;

        private styleable() {
        }
    }
}
