/*
 * Resource identifier constants grouped by resource kind in the shape of an Android R class. Each
 * nested holder exposes int IDs. Styleable also has attribute arrays and index constants whose
 * values are positions inside those arrays. Every value is a literal, and nothing is computed at
 * runtime.
 */
package app.update.config;

/**
 * Serves only as a namespace, with every member in a static nested class.
 */
public final class R2 {

    /**
     * Being private, this constructor keeps R2 from being instantiated, and each nested holder
     * repeats the same pattern.
     */
    private R2() {
    }

    /**
     * Attribute IDs. Several of these values are repeated as separate literals inside the
     * Styleable ATTRS arrays, so changing a value here does not change the matching array entry.
     */
    public static final class Attr {

        /**
         * These static final int fields are compile-time constants, so Java inlines their values
         * into any class that references them, and those callers must be recompiled after a value
         * changes.
         */
        public static final int ID_1 = 2130968630;
        public static final int ID_2 = 2130968815;
        public static final int ID_3 = 2130968817;
        public static final int ID_4 = 2130968818;
        public static final int ID_5 = 2130968819;
        public static final int ID_6 = 2130968820;
        public static final int ID_7 = 2130968821;
        public static final int ID_8 = 2130968822;
        public static final int ID_9 = 2130968825;
        public static final int ID_10 = 2130968826;
        public static final int ID_11 = 2130968827;
        public static final int ID_12 = 2130969522;

        private Attr() {
        }
    }

    public static final class Color {

        public static final int ID_1 = 2131101298;
        public static final int ID_2 = 2131101299;
        public static final int ID_3 = 2131101316;
        public static final int ID_4 = 2131101333;
        public static final int ID_5 = 2131101345;
        public static final int ID_6 = 2131101346;

        private Color() {
        }
    }

    /**
     * Dimension IDs come in two consecutive runs, ID_1 to ID_7 and ID_8 to ID_22, so the numeric
     * suffix is a sequence number and not an offset from a base value.
     */
    public static final class Dimen {

        public static final int ID_1 = 2131165364;
        public static final int ID_2 = 2131165365;
        public static final int ID_3 = 2131165366;
        public static final int ID_4 = 2131165367;
        public static final int ID_5 = 2131165368;
        public static final int ID_6 = 2131165369;
        public static final int ID_7 = 2131165370;
        public static final int ID_8 = 2131166165;
        public static final int ID_9 = 2131166166;
        public static final int ID_10 = 2131166167;
        public static final int ID_11 = 2131166168;
        public static final int ID_12 = 2131166169;
        public static final int ID_13 = 2131166170;
        public static final int ID_14 = 2131166171;
        public static final int ID_15 = 2131166172;
        public static final int ID_16 = 2131166173;
        public static final int ID_17 = 2131166174;
        public static final int ID_18 = 2131166175;
        public static final int ID_19 = 2131166176;
        public static final int ID_20 = 2131166177;
        public static final int ID_21 = 2131166178;
        public static final int ID_22 = 2131166179;

        private Dimen() {
        }
    }

    /**
     * Twelve drawable IDs with consecutive values.
     */
    public static final class Drawable {

        public static final int ID_1 = 2131232571;
        public static final int ID_2 = 2131232572;
        public static final int ID_3 = 2131232573;
        public static final int ID_4 = 2131232574;
        public static final int ID_5 = 2131232575;
        public static final int ID_6 = 2131232576;
        public static final int ID_7 = 2131232577;
        public static final int ID_8 = 2131232578;
        public static final int ID_9 = 2131232579;
        public static final int ID_10 = 2131232580;
        public static final int ID_11 = 2131232581;
        public static final int ID_12 = 2131232582;

        private Drawable() {
        }
    }

    /**
     * View IDs that are not in ascending order: ID_10 through ID_35 hold smaller values than ID_1
     * through ID_9, so code must not assume the suffix follows the numeric value.
     */
    public static final class Id {

        public static final int ID_1 = 2131297057;
        public static final int ID_2 = 2131297087;
        public static final int ID_3 = 2131297088;
        public static final int ID_4 = 2131297089;
        public static final int ID_5 = 2131297092;
        public static final int ID_6 = 2131297093;
        public static final int ID_7 = 2131297117;
        public static final int ID_8 = 2131297122;
        public static final int ID_9 = 2131297129;
        public static final int ID_10 = 2131296314;
        public static final int ID_11 = 2131296316;
        public static final int ID_12 = 2131296317;
        public static final int ID_13 = 2131296323;
        public static final int ID_14 = 2131296324;
        public static final int ID_15 = 2131296351;
        public static final int ID_16 = 2131296369;
        public static final int ID_17 = 2131296372;
        public static final int ID_18 = 2131296460;
        public static final int ID_19 = 2131296545;
        public static final int ID_20 = 2131296580;
        public static final int ID_21 = 2131296712;
        public static final int ID_22 = 2131296714;
        public static final int ID_23 = 2131296734;
        public static final int ID_24 = 2131296745;
        public static final int ID_25 = 2131296772;
        public static final int ID_26 = 2131296775;
        public static final int ID_27 = 2131296776;
        public static final int ID_28 = 2131296861;
        public static final int ID_29 = 2131296862;
        public static final int ID_30 = 2131296869;
        public static final int ID_31 = 2131296870;
        public static final int ID_32 = 2131296871;
        public static final int ID_33 = 2131296981;
        public static final int ID_34 = 2131296982;
        public static final int ID_35 = 2131296983;

        private Id() {
        }
    }

    /**
     * Because the holder is named IntegerRes, a plain Integer inside R2 still resolves to
     * java.lang.Integer.
     */
    public static final class IntegerRes {

        public static final int ID_1 = 2131361794;
        public static final int ID_2 = 2131361853;

        private IntegerRes() {
        }
    }

    public static final class Layout {

        public static final int ID_1 = 2131493086;
        public static final int ID_2 = 2131493087;
        public static final int ID_3 = 2131493088;
        public static final int ID_4 = 2131493089;
        public static final int ID_5 = 2131493090;
        public static final int ID_6 = 2131493091;

        private Layout() {
        }
    }

    /**
     * Because the holder is named StringRes, a plain String inside R2 still resolves to
     * java.lang.String.
     */
    public static final class StringRes {

        public static final int ID_1 = 2131755954;

        private StringRes() {
        }
    }

    /**
     * Style IDs come in two consecutive runs, ID_1 to ID_5 and ID_6 to ID_7.
     */
    public static final class Style {

        public static final int ID_1 = 2131820823;
        public static final int ID_2 = 2131820824;
        public static final int ID_3 = 2131820825;
        public static final int ID_4 = 2131820826;
        public static final int ID_5 = 2131820827;
        public static final int ID_6 = 2131820972;
        public static final int ID_7 = 2131820973;

        private Style() {
        }
    }

    /**
     * Each INDEX_ or SUB_ group restarts at 0, and the size of each group matches one array.
     * INDEX_1 to INDEX_12 match the 12 entries of ATTRS_4, and INDEX_13 to INDEX_14 match ATTRS_5.
     * SUB_1 to SUB_5 match ATTRS_1, SUB_6 to SUB_12 match ATTRS_2, and SUB_13 to SUB_22 match
     * ATTRS_3.
     */
    public static final class Styleable {

        public static final int INDEX_1 = 0;
        public static final int INDEX_2 = 1;
        public static final int INDEX_3 = 2;
        public static final int INDEX_4 = 3;
        public static final int INDEX_5 = 4;
        public static final int INDEX_6 = 5;
        public static final int INDEX_7 = 6;
        public static final int INDEX_8 = 7;
        public static final int INDEX_9 = 8;
        public static final int INDEX_10 = 9;
        public static final int INDEX_11 = 10;
        public static final int INDEX_12 = 11;
        /**
         * A new group starts here, so INDEX_13 has the same value as INDEX_1.
         */
        public static final int INDEX_13 = 0;
        public static final int INDEX_14 = 1;
        public static final int SUB_1 = 0;
        public static final int SUB_2 = 1;
        public static final int SUB_3 = 2;
        public static final int SUB_4 = 3;
        public static final int SUB_5 = 4;
        public static final int SUB_6 = 0;
        public static final int SUB_7 = 1;
        public static final int SUB_8 = 2;
        public static final int SUB_9 = 3;
        public static final int SUB_10 = 4;
        public static final int SUB_11 = 5;
        public static final int SUB_12 = 6;
        public static final int SUB_13 = 0;
        public static final int SUB_14 = 1;
        public static final int SUB_15 = 2;
        public static final int SUB_16 = 3;
        public static final int SUB_17 = 4;
        public static final int SUB_18 = 5;
        public static final int SUB_19 = 6;
        public static final int SUB_20 = 7;
        public static final int SUB_21 = 8;
        public static final int SUB_22 = 9;
        /**
         * The fourth entry equals Attr.ID_1, and the other four values appear nowhere in Attr.
         */
        public static final int[] ATTRS_1 = { 16843173, 16843551, 16844359, 2130968630, 2130969166 };
        /**
         * The first six values equal Attr.ID_3 through Attr.ID_8, and the seventh has no matching
         * Attr constant.
         */
        public static final int[] ATTRS_2 = { 2130968817, 2130968818, 2130968819, 2130968820, 2130968821,
            2130968822, 2130968823 };
        /**
         * Positions 5 to 9 hold Attr.ID_2, ID_9, ID_10, ID_11 and ID_12 in that order, after five
         * values that are not in Attr.
         */
        public static final int[] ATTRS_3 = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968815,
            2130968825, 2130968826, 2130968827, 2130969522 };
        public static final int[] ATTRS_4 = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        /**
         * The first value is also the first value of ATTRS_1.
         */
        public static final int[] ATTRS_5 = { 16843173, 16844052 };

        private Styleable() {
        }
    }

    public static final class Xml {

        public static final int ID_1 = 2131951621;

        private Xml() {
        }
    }

}
