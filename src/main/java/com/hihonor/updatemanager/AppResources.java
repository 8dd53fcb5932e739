/*
 * Holds literal integer resource ids as compile-time constants, grouped into nested holder classes
 * by resource kind: colors, dimensions, drawables, view ids, layouts, menus, attributes, styles,
 * booleans and strings. It also holds styleable attribute arrays, each followed by index constants
 * that give the position of each attribute inside that array. Nothing is computed at run time. A
 * value only finds the intended resource while it equals the id the app's build generated for that
 * resource.
 */
package com.hihonor.updatemanager;

/**
 * 资源 id 常量
 */
public final class AppResources {
    /**
     * The private constructor keeps the outer class a pure namespace that cannot be created from
     * outside, and every nested holder below repeats the same pattern.
     */
    private AppResources() {
    }

    /**
     * 颜色资源 id
     */
    public static final class ColorIds {
        private ColorIds() {
        }

        /**
         * Names are numbered in ascending order of value, not by meaning. The values are not
         * contiguous: colorItem2 and colorItem3 differ by 17, so no color id can be derived from
         * another by adding an offset.
         */
        public static final int colorItem1 = 2131101298;

        public static final int colorItem2 = 2131101299;

        public static final int colorItem3 = 2131101316;

        public static final int colorItem4 = 2131101333;

        public static final int colorItem5 = 2131101345;

        public static final int colorItem6 = 2131101346;
    }

    /**
     * 尺寸资源 id
     */
    public static final class DimenIds {
        private DimenIds() {
        }

        /**
         * dimenItem1 to dimenItem7 are consecutive values, and so are dimenItem8 to dimenItem22,
         * but the two runs are far apart. Always use the named constant rather than adding to the
         * first item of a run.
         */
        public static final int dimenItem1 = 2131165364;

        public static final int dimenItem2 = 2131165365;

        public static final int dimenItem3 = 2131165366;

        public static final int dimenItem4 = 2131165367;

        public static final int dimenItem5 = 2131165368;

        public static final int dimenItem6 = 2131165369;

        public static final int dimenItem7 = 2131165370;

        public static final int dimenItem8 = 2131166165;

        public static final int dimenItem9 = 2131166166;

        public static final int dimenItem10 = 2131166167;

        public static final int dimenItem11 = 2131166168;

        public static final int dimenItem12 = 2131166169;

        public static final int dimenItem13 = 2131166170;

        public static final int dimenItem14 = 2131166171;

        public static final int dimenItem15 = 2131166172;

        public static final int dimenItem16 = 2131166173;

        public static final int dimenItem17 = 2131166174;

        public static final int dimenItem18 = 2131166175;

        public static final int dimenItem19 = 2131166176;

        public static final int dimenItem20 = 2131166177;

        public static final int dimenItem21 = 2131166178;

        public static final int dimenItem22 = 2131166179;
    }

    /**
     * 图片资源 id
     */
    public static final class DrawableIds {
        private DrawableIds() {
        }

        /**
         * The twelve drawable ids are consecutive, rising by one from drawableItem1 to
         * drawableItem12. That relation only holds for these literal values, so each drawable is
         * still referenced through its own constant.
         */
        public static final int drawableItem1 = 2131232571;

        public static final int drawableItem2 = 2131232572;

        public static final int drawableItem3 = 2131232573;

        public static final int drawableItem4 = 2131232574;

        public static final int drawableItem5 = 2131232575;

        public static final int drawableItem6 = 2131232576;

        public static final int drawableItem7 = 2131232577;

        public static final int drawableItem8 = 2131232578;

        public static final int drawableItem9 = 2131232579;

        public static final int drawableItem10 = 2131232580;

        public static final int drawableItem11 = 2131232581;

        public static final int drawableItem12 = 2131232582;
    }

    /**
     * 控件 id
     */
    public static final class IdIds {
        private IdIds() {
        }

        /**
         * View ids rise with the item number but have gaps; for example, idItem1 and idItem2
         * differ by 2. Keep each name paired with its value when editing, since the order of names
         * carries no other meaning.
         */
        public static final int idItem1 = 2131296314;

        public static final int idItem2 = 2131296316;

        public static final int idItem3 = 2131296317;

        public static final int idItem4 = 2131296323;

        public static final int idItem5 = 2131296324;

        public static final int idItem6 = 2131296351;

        public static final int idItem7 = 2131296369;

        public static final int idItem8 = 2131296372;

        public static final int idItem9 = 2131296460;

        public static final int idItem10 = 2131296545;

        public static final int idItem11 = 2131296580;

        public static final int idItem12 = 2131296712;

        public static final int idItem13 = 2131296714;

        public static final int idItem14 = 2131296734;

        public static final int idItem15 = 2131296745;

        public static final int idItem16 = 2131296772;

        public static final int idItem17 = 2131296775;

        public static final int idItem18 = 2131296776;

        public static final int idItem19 = 2131296861;

        public static final int idItem20 = 2131296862;

        public static final int idItem21 = 2131296869;

        public static final int idItem22 = 2131296870;

        public static final int idItem23 = 2131296871;

        public static final int idItem24 = 2131296981;

        public static final int idItem25 = 2131296982;

        public static final int idItem26 = 2131296983;

        public static final int idItem27 = 2131297057;

        public static final int idItem28 = 2131297087;

        public static final int idItem29 = 2131297088;

        public static final int idItem30 = 2131297089;

        public static final int idItem31 = 2131297092;

        public static final int idItem32 = 2131297093;

        public static final int idItem33 = 2131297117;

        public static final int idItem34 = 2131297122;

        public static final int idItem35 = 2131297129;
    }

    /**
     * 布局资源 id
     */
    public static final class LayoutIds {
        private LayoutIds() {
        }

        public static final int layoutItem1 = 2131361794;

        public static final int layoutItem2 = 2131361853;
    }

    /**
     * 菜单资源 id
     */
    public static final class MenuIds {
        private MenuIds() {
        }

        /**
         * The six menu ids are consecutive values, from menuItem1 to menuItem6.
         */
        public static final int menuItem1 = 2131493086;

        public static final int menuItem2 = 2131493087;

        public static final int menuItem3 = 2131493088;

        public static final int menuItem4 = 2131493089;

        public static final int menuItem5 = 2131493090;

        public static final int menuItem6 = 2131493091;
    }

    /**
     * 属性资源 id
     */
    public static final class AttrIds {
        private AttrIds() {
        }

        /**
         * Several attribute ids reappear as entries of the StyleableIds arrays below. attrItem1
         * appears in styleableAttrs1, attrItem3 to attrItem8 in styleableAttrs2, and attrItem2
         * with attrItem9 to attrItem12 in styleableAttrs3. Changing one of these values without
         * the matching array entry puts the two out of step.
         */
        public static final int attrItem1 = 2130968630;

        public static final int attrItem2 = 2130968815;

        public static final int attrItem3 = 2130968817;

        public static final int attrItem4 = 2130968818;

        public static final int attrItem5 = 2130968819;

        public static final int attrItem6 = 2130968820;

        public static final int attrItem7 = 2130968821;

        public static final int attrItem8 = 2130968822;

        public static final int attrItem9 = 2130968825;

        public static final int attrItem10 = 2130968826;

        public static final int attrItem11 = 2130968827;

        public static final int attrItem12 = 2130969522;
    }

    /**
     * 样式资源 id
     */
    public static final class StyleIds {
        private StyleIds() {
        }

        public static final int styleItem1 = 2131951621;
    }

    /**
     * 布尔资源 id
     */
    public static final class BooleanIds {
        private BooleanIds() {
        }

        public static final int booleanItem1 = 2131755954;
    }

    /**
     * 字符串资源 id
     */
    public static final class StringIds {
        private StringIds() {
        }

        /**
         * stringItem1 to stringItem5 are consecutive values, as are stringItem6 and stringItem7.
         */
        public static final int stringItem1 = 2131820823;

        public static final int stringItem2 = 2131820824;

        public static final int stringItem3 = 2131820825;

        public static final int stringItem4 = 2131820826;

        public static final int stringItem5 = 2131820827;

        public static final int stringItem6 = 2131820972;

        public static final int stringItem7 = 2131820973;
    }

    /**
     * 自定义属性集合及其下标
     */
    public static final class StyleableIds {
        private StyleableIds() {
        }

        /**
         * Each styleableAttrsN array lists attribute ids, and the index constants that follow it
         * name positions in that same array, so an index is only valid with its own array. Here,
         * styleableIndex1 to styleableIndex5 are 0 to 4 for the five entries. The entries are in
         * ascending order. Inserting or removing one shifts every later position, and the indexes
         * must be renumbered with it.
         */
        public static final int[] styleableAttrs1 = {
            16843173, 16843551, 16844359, 2130968630, 2130969166
        };

        public static final int styleableIndex1 = 0;

        public static final int styleableIndex2 = 1;

        public static final int styleableIndex3 = 2;

        public static final int styleableIndex4 = 3;

        public static final int styleableIndex5 = 4;

        /**
         * This array has seven entries, so positions run from 0 to 6. styleableIndex6 to
         * styleableIndex11 cover positions 0 to 5, and styleableAttrs2Index6 covers the last one,
         * 6. That last entry is the only one here without an AttrIds constant of its own.
         */
        public static final int[] styleableAttrs2 = {
            2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823
        };

        public static final int styleableIndex6 = 0;

        public static final int styleableIndex7 = 1;

        public static final int styleableIndex8 = 2;

        public static final int styleableIndex9 = 3;

        public static final int styleableIndex10 = 4;

        public static final int styleableIndex11 = 5;

        public static final int styleableAttrs2Index6 = 6;

        /**
         * This array has ten entries, and styleableIndex12 to styleableIndex21 map to positions 0
         * to 9. For example, styleableIndex17 = 5 selects the sixth entry, whose value equals
         * AttrIds.attrItem2.
         */
        public static final int[] styleableAttrs3 = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130968815, 2130968825,
            2130968826, 2130968827, 2130969522
        };

        public static final int styleableIndex12 = 0;

        public static final int styleableIndex13 = 1;

        public static final int styleableIndex14 = 2;

        public static final int styleableIndex15 = 3;

        public static final int styleableIndex16 = 4;

        public static final int styleableIndex17 = 5;

        public static final int styleableIndex18 = 6;

        public static final int styleableIndex19 = 7;

        public static final int styleableIndex20 = 8;

        public static final int styleableIndex21 = 9;

        /**
         * This array has twelve entries in one ascending run, and styleableIndex22 to
         * styleableIndex33 count them from 0 to 11. The index for the n-th entry is therefore n -
         * 1; for example, styleableIndex28 = 6 selects the seventh entry.
         */
        public static final int[] styleableAttrs4 = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051
        };

        public static final int styleableIndex22 = 0;

        public static final int styleableIndex23 = 1;

        public static final int styleableIndex24 = 2;

        public static final int styleableIndex25 = 3;

        public static final int styleableIndex26 = 4;

        public static final int styleableIndex27 = 5;

        public static final int styleableIndex28 = 6;

        public static final int styleableIndex29 = 7;

        public static final int styleableIndex30 = 8;

        public static final int styleableIndex31 = 9;

        public static final int styleableIndex32 = 10;

        public static final int styleableIndex33 = 11;

        /**
         * This array has two entries, located by styleableAttrs5Index = 0 and styleableIndex34 =
         * 1. Its first entry has the same value as the first entry of styleableAttrs1, so the same
         * attribute id sits at position 0 in both arrays.
         */
        public static final int[] styleableAttrs5 = {
            16843173, 16844052
        };

        public static final int styleableAttrs5Index = 0;

        public static final int styleableIndex34 = 1;

    }
}
