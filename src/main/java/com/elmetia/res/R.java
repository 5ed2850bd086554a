package com.elmetia.res;

/**
 * The SDK's resource ids, taken from the app's generated R (com.ellevex.gplan.R). Each type is
 * reached under two spellings (R.id and R.ResId, R.layout and R.ResLayout, ...), which are one class.
 */
public class R {
    public static class id {
    }

    public static class layout {
    }

    public static class string {
        public static int core_error_need_login = com.ellevex.gplan.R.string.core_error_need_login;
        public static int core_error_network = com.ellevex.gplan.R.string.core_error_network;
    }

    public static class drawable {
    }

    public static class dimen {
    }

    public static class color {
    }

    public static class style {
    }

    public static class ResId extends id {
    }

    public static class ResLayout extends layout {
    }

    public static class ResString extends string {
    }

    public static class ResDrawable extends drawable {
    }

    public static class ResDimen extends dimen {
    }

    public static class ResColor extends color {
    }

    public static class ResStyle extends style {
    }
}
