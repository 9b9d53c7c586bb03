package ru.noties.jlatexmath.android;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int jlmv_alignHorizontal = 2130969235;
        public static int jlmv_alignVertical = 2130969236;
        public static int jlmv_background = 2130969237;
        public static int jlmv_latex = 2130969238;
        public static int jlmv_textColor = 2130969239;
        public static int jlmv_textSize = 2130969240;
    }

    public static final class id {
        private id() {}

        public static int center = 2131361896;
        public static int end = 2131362060;
        public static int start = 2131362375;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] JLatexMathView = { 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240 };
        public static int JLatexMathView_jlmv_alignHorizontal = 0;
        public static int JLatexMathView_jlmv_alignVertical = 1;
        public static int JLatexMathView_jlmv_background = 2;
        public static int JLatexMathView_jlmv_latex = 3;
        public static int JLatexMathView_jlmv_textColor = 4;
        public static int JLatexMathView_jlmv_textSize = 5;
    }
}
