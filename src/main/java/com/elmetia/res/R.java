package com.elmetia.res;

/**
 * The SDK's resource ids, taken from the app's generated R (com.ellevex.gplan.R). Each type is
 * reached under two spellings (R.id and R.ResId, R.layout and R.ResLayout, ...), which are one class.
 */
public class R {
    public static class id {
        public static int dialog_message = com.ellevex.gplan.R.id.dialog_message;
        public static int dialog_negative = com.ellevex.gplan.R.id.dialog_negative;
        public static int dialog_positive = com.ellevex.gplan.R.id.dialog_positive;
        public static int dialog_title = com.ellevex.gplan.R.id.dialog_title;
    }

    public static class layout {
    }

    public static class string {
        public static int topic_action_share = com.ellevex.gplan.R.string.topic_action_share;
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
