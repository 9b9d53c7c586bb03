package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        /**
         * <p>R.attr.fastScrollEnabled</p>
         */
        public static int fastScrollEnabled = 2130969082;

        /**
         * <p>R.attr.fastScrollHorizontalThumbDrawable</p>
         */
        public static int fastScrollHorizontalThumbDrawable = 2130969083;

        /**
         * <p>R.attr.fastScrollHorizontalTrackDrawable</p>
         */
        public static int fastScrollHorizontalTrackDrawable = 2130969084;

        /**
         * <p>R.attr.fastScrollVerticalThumbDrawable</p>
         */
        public static int fastScrollVerticalThumbDrawable = 2130969085;

        /**
         * <p>R.attr.fastScrollVerticalTrackDrawable</p>
         */
        public static int fastScrollVerticalTrackDrawable = 2130969086;

        /**
         * <p>R.attr.layoutManager</p>
         */
        public static int layoutManager = 2130969249;

        /**
         * <p>R.attr.recyclerViewStyle</p>
         */
        public static int recyclerViewStyle = 2130969535;

        /**
         * <p>R.attr.reverseLayout</p>
         */
        public static int reverseLayout = 2130969544;

        /**
         * <p>R.attr.spanCount</p>
         */
        public static int spanCount = 2130969616;

        /**
         * <p>R.attr.stackFromEnd</p>
         */
        public static int stackFromEnd = 2130969629;
    }

    public static final class dimen {
        private dimen() {
        }

        /**
         * <p>R.dimen.fastscroll_default_thickness</p>
         */
        public static int fastscroll_default_thickness = 2131165363;

        /**
         * <p>R.dimen.fastscroll_margin</p>
         */
        public static int fastscroll_margin = 2131165364;

        /**
         * <p>R.dimen.fastscroll_minimum_range</p>
         */
        public static int fastscroll_minimum_range = 2131165365;

        /**
         * <p>R.dimen.item_touch_helper_max_drag_scroll_per_frame</p>
         */
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165373;

        /**
         * <p>R.dimen.item_touch_helper_swipe_escape_max_velocity</p>
         */
        public static int item_touch_helper_swipe_escape_max_velocity = 2131165374;

        /**
         * <p>R.dimen.item_touch_helper_swipe_escape_velocity</p>
         */
        public static int item_touch_helper_swipe_escape_velocity = 2131165375;
    }

    public static final class id {
        private id() {
        }

        /**
         * <p>R.id.item_touch_helper_previous_elevation</p>
         */
        public static int item_touch_helper_previous_elevation = 2131362172;
    }

    public static final class styleable {
        private styleable() {
        }

        /**
         * <p>R.styleable.RecyclerView</p>
         */
        public static int[] RecyclerView = {
                16842948, 16842987, 16842993, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969249, 2130969544,
                2130969616, 2130969629};
        /**
         * <p>R.styleable.RecyclerView_android_clipToPadding</p>
         */
        public static int RecyclerView_android_clipToPadding = 1;

        /**
         * <p>R.styleable.RecyclerView_android_descendantFocusability</p>
         */
        public static int RecyclerView_android_descendantFocusability = 2;

        /**
         * <p>R.styleable.RecyclerView_android_orientation</p>
         */
        public static int RecyclerView_android_orientation = 0;

        /**
         * <p>R.styleable.RecyclerView_fastScrollEnabled</p>
         */
        public static int RecyclerView_fastScrollEnabled = 3;

        /**
         * <p>R.styleable.RecyclerView_fastScrollHorizontalThumbDrawable</p>
         */
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

        /**
         * <p>R.styleable.RecyclerView_fastScrollHorizontalTrackDrawable</p>
         */
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

        /**
         * <p>R.styleable.RecyclerView_fastScrollVerticalThumbDrawable</p>
         */
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;

        /**
         * <p>R.styleable.RecyclerView_fastScrollVerticalTrackDrawable</p>
         */
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;

        /**
         * <p>R.styleable.RecyclerView_layoutManager</p>
         */
        public static int RecyclerView_layoutManager = 8;

        /**
         * <p>R.styleable.RecyclerView_reverseLayout</p>
         */
        public static int RecyclerView_reverseLayout = 9;

        /**
         * <p>R.styleable.RecyclerView_spanCount</p>
         */
        public static int RecyclerView_spanCount = 10;

        /**
         * <p>R.styleable.RecyclerView_stackFromEnd</p>
         */
        public static int RecyclerView_stackFromEnd = 11;
    }
}
