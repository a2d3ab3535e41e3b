package com.weltatec.dating;

public final class R {

    private R() {}

    public static final class drawable {
        public static int app_icon = 0x7f070056;
        public static int ic_logo = 0x7f0700b6;
        public static int logo_mark = 0x7f0700b7;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;

        private mipmap() {}
    }

    public static final class style {
        public static int Theme_WeltaTec = 0x7f100131;

        private style() {}
    }

    public static final class color {
        public static int plum = 0x7f05004a;

        private color() {}
    }
}
