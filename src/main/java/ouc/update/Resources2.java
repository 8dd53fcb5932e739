/*
 * Hard-coded Android resource ids, with one nested holder class per resource type and a private
 * constructor on each so that none is instantiated. The values stay correct only while the built
 * resource table assigns these same ids. StyleableIds pairs arrays of attribute ids with index
 * constants that give positions in those arrays. Several array entries repeat AttrIds values, so a
 * change to either side has to be mirrored in the other.
 */
package ouc.update;

/**
 * Resource ids of the module, grouped by resource type.
 */
public final class Resources2 {
    private Resources2() {
    }

    /**
     * Names follow order, not value steps: ATTR_3 to ATTR_8 are consecutive ids, while going from
     * ATTR_8 to ATTR_9 skips two values, one of which appears only in STYLEABLE_ARRAY_2.
     */
    public static final class AttrIds {
        /**
         * Also entry 3 of STYLEABLE_ARRAY_1, reached there through STYLEABLE_4.
         */
        public static final int ATTR_1 = 2130968630;

        /**
         * Also entry 5 of STYLEABLE_ARRAY_3, reached there through STYLEABLE_20.
         */
        public static final int ATTR_2 = 2130968815;

        public static final int ATTR_3 = 2130968817;

        public static final int ATTR_4 = 2130968818;

        public static final int ATTR_5 = 2130968819;

        public static final int ATTR_6 = 2130968820;

        public static final int ATTR_7 = 2130968821;

        public static final int ATTR_8 = 2130968822;

        public static final int ATTR_9 = 2130968825;

        public static final int ATTR_10 = 2130968826;

        public static final int ATTR_11 = 2130968827;

        /**
         * Also the last entry of STYLEABLE_ARRAY_3, index 9, reached through STYLEABLE_34.
         */
        public static final int ATTR_12 = 2130969522;

        private AttrIds() {
        }
    }

    /**
     * Only STRING_1 and STRING_2 are adjacent; the other string ids are spaced apart, so a new one
     * cannot be derived from its neighbours.
     */
    public static final class StringIds {
        public static final int STRING_1 = 2131101298;

        public static final int STRING_2 = 2131101299;

        public static final int STRING_3 = 2131101316;

        public static final int STRING_4 = 2131101333;

        public static final int STRING_5 = 2131101345;

        public static final int STRING_6 = 2131101346;

        private StringIds() {
        }
    }

    /**
     * Two consecutive runs: DIMEN_1 to DIMEN_7 step by one from 2131165364, and DIMEN_8 to
     * DIMEN_22 step by one from 2131166165.
     */
    public static final class DimenIds {
        public static final int DIMEN_1 = 2131165364;

        public static final int DIMEN_2 = 2131165365;

        public static final int DIMEN_3 = 2131165366;

        public static final int DIMEN_4 = 2131165367;

        public static final int DIMEN_5 = 2131165368;

        public static final int DIMEN_6 = 2131165369;

        public static final int DIMEN_7 = 2131165370;

        public static final int DIMEN_8 = 2131166165;

        public static final int DIMEN_9 = 2131166166;

        public static final int DIMEN_10 = 2131166167;

        public static final int DIMEN_11 = 2131166168;

        public static final int DIMEN_12 = 2131166169;

        public static final int DIMEN_13 = 2131166170;

        public static final int DIMEN_14 = 2131166171;

        public static final int DIMEN_15 = 2131166172;

        public static final int DIMEN_16 = 2131166173;

        public static final int DIMEN_17 = 2131166174;

        public static final int DIMEN_18 = 2131166175;

        public static final int DIMEN_19 = 2131166176;

        public static final int DIMEN_20 = 2131166177;

        public static final int DIMEN_21 = 2131166178;

        public static final int DIMEN_22 = 2131166179;

        private DimenIds() {
        }
    }

    /**
     * Twelve consecutive ids, from 2131232571 to 2131232582.
     */
    public static final class DrawableIds {
        public static final int DRAWABLE_1 = 2131232571;

        public static final int DRAWABLE_2 = 2131232572;

        public static final int DRAWABLE_3 = 2131232573;

        public static final int DRAWABLE_4 = 2131232574;

        public static final int DRAWABLE_5 = 2131232575;

        public static final int DRAWABLE_6 = 2131232576;

        public static final int DRAWABLE_7 = 2131232577;

        public static final int DRAWABLE_8 = 2131232578;

        public static final int DRAWABLE_9 = 2131232579;

        public static final int DRAWABLE_10 = 2131232580;

        public static final int DRAWABLE_11 = 2131232581;

        public static final int DRAWABLE_12 = 2131232582;

        private DrawableIds() {
        }
    }

    /**
     * Names do not follow numeric order: ID_1 to ID_9 are larger than every value from ID_10 to
     * ID_35, so sorting by name does not sort by value.
     */
    public static final class IdIds {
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

        private IdIds() {
        }
    }

    public static final class LayoutIds {
        public static final int LAYOUT_1 = 2131361794;

        public static final int LAYOUT_2 = 2131361853;

        private LayoutIds() {
        }
    }

    /**
     * Six consecutive ids, from 2131493086 to 2131493091.
     */
    public static final class MipmapIds {
        public static final int MIPMAP_1 = 2131493086;

        public static final int MIPMAP_2 = 2131493087;

        public static final int MIPMAP_3 = 2131493088;

        public static final int MIPMAP_4 = 2131493089;

        public static final int MIPMAP_5 = 2131493090;

        public static final int MIPMAP_6 = 2131493091;

        private MipmapIds() {
        }
    }

    public static final class AnimIds {
        public static final int ANIM_1 = 2131755954;

        private AnimIds() {
        }
    }

    /**
     * Two consecutive runs, COLOR_1 to COLOR_5 and COLOR_6 to COLOR_7.
     */
    public static final class ColorIds {
        public static final int COLOR_1 = 2131820823;

        public static final int COLOR_2 = 2131820824;

        public static final int COLOR_3 = 2131820825;

        public static final int COLOR_4 = 2131820826;

        public static final int COLOR_5 = 2131820827;

        public static final int COLOR_6 = 2131820972;

        public static final int COLOR_7 = 2131820973;

        private ColorIds() {
        }
    }

    /**
     * Each int array lists ids in ascending order, and the plain int constants after it are
     * 0-based positions in that array. Inserting or reordering entries shifts every later
     * position, so the matching index constants must move with them.
     */
    public static final class StyleableIds {
        /**
         * Five entries; index 3 equals AttrIds.ATTR_1, and the other four are ids not declared in
         * this class.
         */
        public static final int[] STYLEABLE_ARRAY_1 = {16843173, 16843551, 16844359, 2130968630, 2130969166};

        /**
         * STYLEABLE_1 to STYLEABLE_5 hold indices 0 to 4, one for each entry of STYLEABLE_ARRAY_1.
         */
        public static final int STYLEABLE_1 = 0;

        public static final int STYLEABLE_2 = 1;

        public static final int STYLEABLE_3 = 2;

        public static final int STYLEABLE_4 = 3;

        public static final int STYLEABLE_5 = 4;

        /**
         * Entries 0 to 5 equal ATTR_3 to ATTR_8 in order; entry 6, 2130968823, has no AttrIds
         * constant.
         */
        public static final int[] STYLEABLE_ARRAY_2 = {2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823};

        /**
         * STYLEABLE_6 to STYLEABLE_12 hold indices 0 to 6, so STYLEABLE_12 is the only name in
         * this class for the last entry.
         */
        public static final int STYLEABLE_6 = 0;

        public static final int STYLEABLE_7 = 1;

        public static final int STYLEABLE_8 = 2;

        public static final int STYLEABLE_9 = 3;

        public static final int STYLEABLE_10 = 4;

        public static final int STYLEABLE_11 = 5;

        public static final int STYLEABLE_12 = 6;

        /**
         * Ten entries; indices 5 to 9 equal ATTR_2, ATTR_9, ATTR_10, ATTR_11 and ATTR_12 in that
         * order.
         */
        public static final int[] STYLEABLE_ARRAY_3 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968815, 2130968825, 2130968826, 2130968827, 2130969522};

        /**
         * STYLEABLE_13 and STYLEABLE_14 hold the same values, 0 and 1, as STYLEABLE_15 and
         * STYLEABLE_16; an index constant means something only together with the array it is used
         * on.
         */
        public static final int STYLEABLE_13 = 0;

        public static final int STYLEABLE_14 = 1;

        /**
         * STYLEABLE_15 to STYLEABLE_21 and then STYLEABLE_32 to STYLEABLE_34 hold indices 0 to 9,
         * so the names jump from 21 to 32 while the indices stay consecutive.
         */
        public static final int STYLEABLE_15 = 0;

        public static final int STYLEABLE_16 = 1;

        public static final int STYLEABLE_17 = 2;

        public static final int STYLEABLE_18 = 3;

        public static final int STYLEABLE_19 = 4;

        public static final int STYLEABLE_20 = 5;

        public static final int STYLEABLE_21 = 6;

        public static final int STYLEABLE_32 = 7;

        public static final int STYLEABLE_33 = 8;

        public static final int STYLEABLE_34 = 9;

        /**
         * Twelve entries, none of them declared in AttrIds.
         */
        public static final int[] STYLEABLE_ARRAY_4 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

        /**
         * STYLEABLE_22 to STYLEABLE_31, followed by STYLEABLE_35 and STYLEABLE_36, hold indices 0
         * to 11 of STYLEABLE_ARRAY_4.
         */
        public static final int STYLEABLE_22 = 0;

        public static final int STYLEABLE_23 = 1;

        public static final int STYLEABLE_24 = 2;

        public static final int STYLEABLE_25 = 3;

        public static final int STYLEABLE_26 = 4;

        public static final int STYLEABLE_27 = 5;

        public static final int STYLEABLE_28 = 6;

        public static final int STYLEABLE_29 = 7;

        public static final int STYLEABLE_30 = 8;

        public static final int STYLEABLE_31 = 9;

        public static final int STYLEABLE_35 = 10;

        public static final int STYLEABLE_36 = 11;

        /**
         * Two entries with no index constants after them; its first entry is the same id as the
         * first entry of STYLEABLE_ARRAY_1.
         */
        public static final int[] STYLEABLE_ARRAY_5 = {16843173, 16844052};

        private StyleableIds() {
        }
    }

    public static final class StyleIds {
        /**
         * Assigned in a static block rather than in the declaration, so it is not a compile-time
         * constant. Java does not inline it into callers, each first read initializes StyleIds,
         * and it cannot serve as a switch case label.
         */
        public static final int STYLE_1;

        static {
            STYLE_1 = 2131951621;
        }

        private StyleIds() {
        }
    }
}
