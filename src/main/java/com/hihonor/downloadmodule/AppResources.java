/*
 * Declares fixed integer identifiers, grouped by kind into nested holder classes, plus five int
 * arrays of identifiers and a set of positions into those arrays. Nothing is computed at run time,
 * and no state changes: every value is a compile-time constant, so callers compiled against these
 * fields have the numbers inlined. The arrays hold identifiers in a fixed order, and the INDEX
 * constants are positions used to read entries from a result built in that same order.
 */
package com.hihonor.downloadmodule;

/**
 * Pure namespace: all members are static, and it is final with a private constructor, so it can
 * neither be subclassed nor instantiated.
 */
public final class AppResources {
    /**
     * Private so that no instance can be made; the nested holder classes repeat this pattern.
     */
    private AppResources() {
    }

    /**
     * Each constant's name embeds its own value, so the name says nothing beyond the number; the
     * values are kept in ascending order, and several reappear inside StyleableIds arrays.
     */
    public static final class AttrIds {
        public static final int ATTR_2130968630 = 2130968630;
        public static final int ATTR_2130968815 = 2130968815;
        public static final int ATTR_2130968817 = 2130968817;
        public static final int ATTR_2130968818 = 2130968818;
        public static final int ATTR_2130968819 = 2130968819;
        public static final int ATTR_2130968820 = 2130968820;
        public static final int ATTR_2130968821 = 2130968821;
        public static final int ATTR_2130968822 = 2130968822;
        public static final int ATTR_2130968825 = 2130968825;
        public static final int ATTR_2130968826 = 2130968826;
        public static final int ATTR_2130968827 = 2130968827;
        public static final int ATTR_2130969522 = 2130969522;

        private AttrIds() {
        }
    }

    /**
     * Same value-in-name convention as AttrIds; the values are ascending and lie in a numeric band
     * separate from the other groups.
     */
    public static final class ColorIds {
        public static final int COLOR_2131101298 = 2131101298;
        public static final int COLOR_2131101299 = 2131101299;
        public static final int COLOR_2131101316 = 2131101316;
        public static final int COLOR_2131101333 = 2131101333;
        public static final int COLOR_2131101345 = 2131101345;
        public static final int COLOR_2131101346 = 2131101346;

        private ColorIds() {
        }
    }

    /**
     * Two ascending runs of consecutive values, 2131165364 to 2131165370 and 2131166165 to
     * 2131166179; a value must stay within its group's band so it cannot collide with another
     * kind.
     */
    public static final class DimenIds {
        public static final int DIMEN_2131165364 = 2131165364;
        public static final int DIMEN_2131165365 = 2131165365;
        public static final int DIMEN_2131165366 = 2131165366;
        public static final int DIMEN_2131165367 = 2131165367;
        public static final int DIMEN_2131165368 = 2131165368;
        public static final int DIMEN_2131165369 = 2131165369;
        public static final int DIMEN_2131165370 = 2131165370;
        public static final int DIMEN_2131166165 = 2131166165;
        public static final int DIMEN_2131166166 = 2131166166;
        public static final int DIMEN_2131166167 = 2131166167;
        public static final int DIMEN_2131166168 = 2131166168;
        public static final int DIMEN_2131166169 = 2131166169;
        public static final int DIMEN_2131166170 = 2131166170;
        public static final int DIMEN_2131166171 = 2131166171;
        public static final int DIMEN_2131166172 = 2131166172;
        public static final int DIMEN_2131166173 = 2131166173;
        public static final int DIMEN_2131166174 = 2131166174;
        public static final int DIMEN_2131166175 = 2131166175;
        public static final int DIMEN_2131166176 = 2131166176;
        public static final int DIMEN_2131166177 = 2131166177;
        public static final int DIMEN_2131166178 = 2131166178;
        public static final int DIMEN_2131166179 = 2131166179;

        private DimenIds() {
        }
    }

    /**
     * Twelve consecutive values from 2131232571 to 2131232582, with no gaps.
     */
    public static final class DrawableIds {
        public static final int DRAWABLE_2131232571 = 2131232571;
        public static final int DRAWABLE_2131232572 = 2131232572;
        public static final int DRAWABLE_2131232573 = 2131232573;
        public static final int DRAWABLE_2131232574 = 2131232574;
        public static final int DRAWABLE_2131232575 = 2131232575;
        public static final int DRAWABLE_2131232576 = 2131232576;
        public static final int DRAWABLE_2131232577 = 2131232577;
        public static final int DRAWABLE_2131232578 = 2131232578;
        public static final int DRAWABLE_2131232579 = 2131232579;
        public static final int DRAWABLE_2131232580 = 2131232580;
        public static final int DRAWABLE_2131232581 = 2131232581;
        public static final int DRAWABLE_2131232582 = 2131232582;

        private DrawableIds() {
        }
    }

    /**
     * The largest group, sparse and ascending; because a constant's name equals its value,
     * renaming or renumbering one changes every reference that uses it.
     */
    public static final class IdIds {
        public static final int ID_2131296314 = 2131296314;
        public static final int ID_2131296316 = 2131296316;
        public static final int ID_2131296317 = 2131296317;
        public static final int ID_2131296323 = 2131296323;
        public static final int ID_2131296324 = 2131296324;
        public static final int ID_2131296351 = 2131296351;
        public static final int ID_2131296369 = 2131296369;
        public static final int ID_2131296372 = 2131296372;
        public static final int ID_2131296460 = 2131296460;
        public static final int ID_2131296545 = 2131296545;
        public static final int ID_2131296580 = 2131296580;
        public static final int ID_2131296712 = 2131296712;
        public static final int ID_2131296714 = 2131296714;
        public static final int ID_2131296734 = 2131296734;
        public static final int ID_2131296745 = 2131296745;
        public static final int ID_2131296772 = 2131296772;
        public static final int ID_2131296775 = 2131296775;
        public static final int ID_2131296776 = 2131296776;
        public static final int ID_2131296861 = 2131296861;
        public static final int ID_2131296862 = 2131296862;
        public static final int ID_2131296869 = 2131296869;
        public static final int ID_2131296870 = 2131296870;
        public static final int ID_2131296871 = 2131296871;
        public static final int ID_2131296981 = 2131296981;
        public static final int ID_2131296982 = 2131296982;
        public static final int ID_2131296983 = 2131296983;
        public static final int ID_2131297057 = 2131297057;
        public static final int ID_2131297087 = 2131297087;
        public static final int ID_2131297088 = 2131297088;
        public static final int ID_2131297089 = 2131297089;
        public static final int ID_2131297092 = 2131297092;
        public static final int ID_2131297093 = 2131297093;
        public static final int ID_2131297117 = 2131297117;
        public static final int ID_2131297122 = 2131297122;
        public static final int ID_2131297129 = 2131297129;

        private IdIds() {
        }
    }

    /**
     * Only two values, far apart in the layout band.
     */
    public static final class LayoutIds {
        public static final int LAYOUT_2131361794 = 2131361794;
        public static final int LAYOUT_2131361853 = 2131361853;

        private LayoutIds() {
        }
    }

    /**
     * Six consecutive values from 2131493086 to 2131493091.
     */
    public static final class AnimIds {
        public static final int ANIM_2131493086 = 2131493086;
        public static final int ANIM_2131493087 = 2131493087;
        public static final int ANIM_2131493088 = 2131493088;
        public static final int ANIM_2131493089 = 2131493089;
        public static final int ANIM_2131493090 = 2131493090;
        public static final int ANIM_2131493091 = 2131493091;

        private AnimIds() {
        }
    }

    /**
     * A single value; its holder still gets a private constructor like the larger groups.
     */
    public static final class RawIds {
        public static final int RAW_2131755954 = 2131755954;

        private RawIds() {
        }
    }

    /**
     * Two consecutive runs: 2131820823 to 2131820827, then 2131820972 and 2131820973.
     */
    public static final class StringIds {
        public static final int STRING_2131820823 = 2131820823;
        public static final int STRING_2131820824 = 2131820824;
        public static final int STRING_2131820825 = 2131820825;
        public static final int STRING_2131820826 = 2131820826;
        public static final int STRING_2131820827 = 2131820827;
        public static final int STRING_2131820972 = 2131820972;
        public static final int STRING_2131820973 = 2131820973;

        private StringIds() {
        }
    }

    /**
     * A single value.
     */
    public static final class StyleIds {
        public static final int STYLE_2131951621 = 2131951621;

        private StyleIds() {
        }
    }

    /**
     * The arrays are order-sensitive, because an INDEX constant only means something against an
     * array whose entries keep their positions; inserting or reordering entries shifts every index
     * that follows.
     */
    public static final class StyleableIds {
        /**
         * Five entries, so only positions 0 to 4 are valid here; 2130968630 is the same value as
         * AttrIds.ATTR_2130968630, and 16843173 also starts ATTRS_5.
         */
        public static final int[] ATTRS_1 = {16843173, 16843551, 16844359, 2130968630, 2130969166};
        /**
         * Seven entries at positions 0 to 6; the first six equal the consecutive AttrIds constants
         * 2130968817 to 2130968822.
         */
        public static final int[] ATTRS_2 = {2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823};
        /**
         * Ten entries at positions 0 to 9; the last five equal AttrIds constants, starting at
         * position 5 with 2130968815 and ending at position 9 with 2130969522.
         */
        public static final int[] ATTRS_3 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968815, 2130968825, 2130968826, 2130968827, 2130969522};
        /**
         * Twelve entries, the longest array, so it is the only one with positions 10 and 11.
         */
        public static final int[] ATTRS_4 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * Two entries; 16843173 sits at position 0 here, just as it does in ATTRS_1.
         */
        public static final int[] ATTRS_5 = {16843173, 16844052};

        /**
         * Several INDEX constants share a value (2 appears four times, for example), so a value
         * alone does not tell which array it addresses; an index is in bounds only for an array
         * longer than it.
         */
        public static final int INDEX_0_A = 0;
        /**
         * Values 10 and 11 are in bounds only for ATTRS_4 (length 12); ATTRS_3 ends at 9, so using
         * 10 against it throws ArrayIndexOutOfBoundsException.
         */
        public static final int INDEX_10_K = 10;
        public static final int INDEX_11_L = 11;
        public static final int INDEX_1_B = 1;
        public static final int INDEX_1_O = 1;
        public static final int INDEX_2_C = 2;
        public static final int INDEX_2_d = 2;
        public static final int INDEX_2_j = 2;
        public static final int INDEX_2_r = 2;
        public static final int INDEX_3_D = 3;
        public static final int INDEX_3_e = 3;
        public static final int INDEX_3_k = 3;
        public static final int INDEX_3_s = 3;
        public static final int INDEX_4_E = 4;
        public static final int INDEX_4_f = 4;
        public static final int INDEX_4_l = 4;
        public static final int INDEX_4_t = 4;
        public static final int INDEX_5_F = 5;
        public static final int INDEX_5_m = 5;
        public static final int INDEX_5_u = 5;
        public static final int INDEX_6_G = 6;
        public static final int INDEX_6_n = 6;
        public static final int INDEX_6_v = 6;
        public static final int INDEX_7_H = 7;
        public static final int INDEX_7_w = 7;
        /**
         * Values 7 to 9 fit only ATTRS_3 (length 10) or ATTRS_4; with ATTRS_2 (length 7), 7 is
         * already one past the end.
         */
        public static final int INDEX_8_I = 8;
        public static final int INDEX_8_x = 8;
        public static final int INDEX_9_J = 9;
        public static final int INDEX_9_y = 9;
        /**
         * The 0 and 1 values fit every array, ATTRS_5 included, whose two entries occupy exactly
         * positions 0 and 1.
         */
        public static final int INDEX_0_N = 0;
        public static final int INDEX_0_b = 0;
        public static final int INDEX_0_h = 0;
        public static final int INDEX_0_p = 0;
        public static final int INDEX_1_c = 1;
        public static final int INDEX_1_i = 1;
        public static final int INDEX_1_q = 1;

        /**
         * Private constructor again, so this holder of arrays and indices is never instantiated.
         */
        private StyleableIds() {
        }
    }
}
