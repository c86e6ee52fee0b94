package com.torrodor.pandorares;

public final class R {
    public static final class drawable {
        public static final int demo01 = 2130837934;
        public static final int demo02 = 2130837935;
        public static final int demo03 = 2130837936;
        public static final int demo04 = 2130837937;
        public static final int demo05 = 2130837938;
        public static final int demo06 = 2130837939;
        public static final int demo07 = 2130837940;
        public static final int demo200 = 2130837941;
        public static final int demo201 = 2130837942;
        public static final int demo202 = 2130837943;
        public static final int demo203 = 2130837944;
        public static final int demo204 = 2130837945;
        public static final int demo205 = 2130837946;
        public static final int demo206 = 2130837947;
        public static final int demo207 = 2130837948;
        public static final int demo208 = 2130837949;
        public static final int mgz_d00_f = 2130839155;
        public static final int mgz_d00_s = 2130839156;
    }
}
