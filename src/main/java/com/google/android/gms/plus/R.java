package com.google.android.gms.plus;

public final class R {
    public static final class drawable {
        public static final int ic_plusone_medium_off_client = 2131230871;
        public static final int ic_plusone_small_off_client = 2131230872;
        public static final int ic_plusone_standard_off_client = 2131230873;
        public static final int ic_plusone_tall_off_client = 2131230874;
    }
}
