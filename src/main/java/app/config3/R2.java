/*
 * Holds int constants grouped into nested holder classes by kind, with no behaviour of its own.
 * The Styleable class ties them together: each int array lists values in ascending order, and each
 * index constant after it names one position in that array, so a lookup is array[index]. Several
 * array entries are the same numbers as Attr constants. Changing one value or reordering an array
 * therefore means updating the matching index constants and Attr entries as well.
 */
package app.config3;

public final class R2 {

    /**
     * Private constructor, as in every nested class here, so the holders are used only through
     * their static fields and are never instantiated.
     */
    private R2() {}

    /**
     * Attribute values. attrA through attrL all reappear inside the Styleable arrays. For example,
     * attrC (2130968817) is STYLEABLE_SECOND[SECOND_H], so an edit here must be mirrored there.
     */
    public static final class Attr {
        private Attr() {}
        public static final int attrA = 2130968630;
        public static final int attrB = 2130968815;
        public static final int attrC = 2130968817;
        public static final int attrD = 2130968818;
        public static final int attrE = 2130968819;
        public static final int attrF = 2130968820;
        public static final int attrG = 2130968821;
        public static final int attrH = 2130968822;
        public static final int attrI = 2130968825;
        public static final int attrJ = 2130968826;
        public static final int attrK = 2130968827;
        public static final int attrL = 2130969522;
    }

    /**
     * Color values. None of them appears in the Styleable arrays, so they stand alone.
     */
    public static final class Color2 {
        private Color2() {}
        public static final int colorA = 2131101298;
        public static final int colorB = 2131101299;
        public static final int colorC = 2131101316;
        public static final int colorD = 2131101333;
        public static final int colorE = 2131101345;
        public static final int colorF = 2131101346;
    }

    /**
     * Dimension values in two consecutive runs: dimenA to dimenG count up by one from 2131165364,
     * and dimenH to dimenV count up by one from 2131166165.
     */
    public static final class Dimen {
        private Dimen() {}
        public static final int dimenA = 2131165364;
        public static final int dimenB = 2131165365;
        public static final int dimenC = 2131165366;
        public static final int dimenD = 2131165367;
        public static final int dimenE = 2131165368;
        public static final int dimenF = 2131165369;
        public static final int dimenG = 2131165370;
        public static final int dimenH = 2131166165;
        public static final int dimenI = 2131166166;
        public static final int dimenJ = 2131166167;
        public static final int dimenK = 2131166168;
        public static final int dimenL = 2131166169;
        public static final int dimenM = 2131166170;
        public static final int dimenN = 2131166171;
        public static final int dimenO = 2131166172;
        public static final int dimenP = 2131166173;
        public static final int dimenQ = 2131166174;
        public static final int dimenR = 2131166175;
        public static final int dimenS = 2131166176;
        public static final int dimenT = 2131166177;
        public static final int dimenU = 2131166178;
        public static final int dimenV = 2131166179;
    }

    /**
     * Twelve consecutive values, from 2131232571 (drawableA) to 2131232582 (drawableL).
     */
    public static final class Drawable2 {
        private Drawable2() {}
        public static final int drawableA = 2131232571;
        public static final int drawableB = 2131232572;
        public static final int drawableC = 2131232573;
        public static final int drawableD = 2131232574;
        public static final int drawableE = 2131232575;
        public static final int drawableF = 2131232576;
        public static final int drawableG = 2131232577;
        public static final int drawableH = 2131232578;
        public static final int drawableI = 2131232579;
        public static final int drawableJ = 2131232580;
        public static final int drawableK = 2131232581;
        public static final int drawableL = 2131232582;
    }

    /**
     * The idUpper fields are declared first but carry larger numbers than idA to idZ. Declaration
     * order is therefore not numeric order, and lookups must go by name.
     */
    public static final class Id {
        private Id() {}

        public static final int idUpperA = 2131297057;
        public static final int idUpperB = 2131297087;
        public static final int idUpperC = 2131297088;
        public static final int idUpperD = 2131297089;
        public static final int idUpperE = 2131297092;
        public static final int idUpperF = 2131297093;
        public static final int idUpperG = 2131297117;
        public static final int idUpperH = 2131297122;
        public static final int idUpperI = 2131297129;
        public static final int idA = 2131296314;
        public static final int idB = 2131296316;
        public static final int idC = 2131296317;
        public static final int idD = 2131296323;
        public static final int idE = 2131296324;
        public static final int idF = 2131296351;
        public static final int idG = 2131296369;
        public static final int idH = 2131296372;
        public static final int idI = 2131296460;
        public static final int idJ = 2131296545;
        public static final int idK = 2131296580;
        public static final int idL = 2131296712;
        public static final int idM = 2131296714;
        public static final int idN = 2131296734;
        public static final int idO = 2131296745;
        public static final int idP = 2131296772;
        public static final int idQ = 2131296775;
        public static final int idR = 2131296776;
        public static final int idS = 2131296861;
        public static final int idT = 2131296862;
        public static final int idU = 2131296869;
        public static final int idV = 2131296870;
        public static final int idW = 2131296871;
        public static final int idX = 2131296981;
        public static final int idY = 2131296982;
        public static final int idZ = 2131296983;
    }

    public static final class Layout2 {
        private Layout2() {}

        public static final int layoutA = 2131361794;
        public static final int layoutB = 2131361853;
    }

    /**
     * Six consecutive values, from 2131493086 (mipmapA) to 2131493091 (mipmapF).
     */
    public static final class Mipmap {
        private Mipmap() {}
        public static final int mipmapA = 2131493086;
        public static final int mipmapB = 2131493087;
        public static final int mipmapC = 2131493088;
        public static final int mipmapD = 2131493089;
        public static final int mipmapE = 2131493090;
        public static final int mipmapF = 2131493091;
    }

    public static final class Animator2 {
        private Animator2() {}

        public static final int animatorA = 2131755954;
    }

    /**
     * Because this nested class is named String, it shadows java.lang.String everywhere inside R2.
     * Any text field added to R2 must spell out java.lang.String.
     */
    public static final class String {
        private String() {}

        public static final int stringA = 2131820823;
        public static final int stringB = 2131820824;
        public static final int stringC = 2131820825;
        public static final int stringD = 2131820826;
        public static final int stringE = 2131820827;
        public static final int stringF = 2131820972;
        public static final int stringG = 2131820973;
    }

    /**
     * Each STYLEABLE array is followed by its index constants. The same value can sit in several
     * arrays at different indices: 16843173 is FIRST_B here and FIFTH_N below.
     */
    public static final class Styleable {
        private Styleable() {}

        /**
         * FIRST_E (3) points at 2130968630, the same number as Attr.attrA. FIRST_F (4) holds a
         * value that has no Attr constant.
         */
        public static final int[] STYLEABLE_FIRST = new int[] {
            16843173, 16843551, 16844359, 2130968630, 2130969166
        };
        public static final int FIRST_B = 0;
        public static final int FIRST_C = 1;
        public static final int FIRST_D = 2;
        public static final int FIRST_E = 3;
        public static final int FIRST_F = 4;

        /**
         * SECOND_H through SECOND_M (0 to 5) hit attrC through attrH in order. SECOND_N (6) is
         * 2130968823, which lies between attrH and attrI but has no Attr field.
         */
        public static final int[] STYLEABLE_SECOND = new int[] {
            2130968817,
            2130968818,
            2130968819,
            2130968820,
            2130968821,
            2130968822,
            2130968823
        };
        public static final int SECOND_H = 0;
        public static final int SECOND_I = 1;
        public static final int SECOND_J = 2;
        public static final int SECOND_K = 3;
        public static final int SECOND_L = 4;
        public static final int SECOND_M = 5;
        public static final int SECOND_N = 6;

        /**
         * The first five entries have no Attr constant. THIRD_U through THIRD_Y (5 to 9) map to
         * attrB, attrI, attrJ, attrK and attrL, so inserting an entry shifts every later index
         * constant.
         */
        public static final int[] STYLEABLE_THIRD = new int[] {
            16844082, 16844083, 16844095, 16844143,
            16844144, 2130968815, 2130968825, 2130968826,
            2130968827, 2130969522
        };
        public static final int THIRD_P = 0;
        public static final int THIRD_Q = 1;
        public static final int THIRD_R = 2;
        public static final int THIRD_S = 3;
        public static final int THIRD_T = 4;
        public static final int THIRD_U = 5;
        public static final int THIRD_V = 6;
        public static final int THIRD_W = 7;
        public static final int THIRD_X = 8;
        public static final int THIRD_Y = 9;

        /**
         * Twelve entries, all below the Attr range, indexed FOURTH_A (0) through FOURTH_L (11).
         * Each index constant must stay equal to its array position.
         */
        public static final int[] STYLEABLE_FOURTH = new int[] {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
        };
        public static final int FOURTH_A = 0;
        public static final int FOURTH_B = 1;
        public static final int FOURTH_C = 2;
        public static final int FOURTH_D = 3;
        public static final int FOURTH_E = 4;
        public static final int FOURTH_F = 5;
        public static final int FOURTH_G = 6;
        public static final int FOURTH_H = 7;
        public static final int FOURTH_I = 8;
        public static final int FOURTH_J = 9;
        public static final int FOURTH_K = 10;
        public static final int FOURTH_L = 11;

        /**
         * Two entries: FIFTH_N (0) is 16843173 and FIFTH_O (1) is 16844052.
         */
        public static final int[] STYLEABLE_FIFTH = new int[] { 16843173, 16844052 };
        public static final int FIFTH_N = 0;
        public static final int FIFTH_O = 1;
    }

    /**
     * A single style value, not referenced by any Styleable array.
     */
    public static final class Style {
        private Style() {}

        public static final int styleA = 2131951621;
    }
}
