/*
 * Holds integer resource id constants grouped by resource kind in nested classes, plus Styleable
 * arrays that list attribute ids with matching index constants. Every constructor is private and
 * nothing is computed, so the classes serve only as namespaces for static fields. The int fields
 * are compile-time constants that the compiler copies into code reading them, so a changed value
 * takes effect only after those readers are rebuilt; the int[] fields are read at run time
 * instead.
 */
package app.install;

public final class R2{

    /**
     * Private so R2 cannot be instantiated; each nested class repeats the same pattern.
     */
    private R2(){
    }

    /**
     * Attribute ids; several of these values reappear inside the Styleable arrays, e.g.
     * attr_7f040036 is element 3 of styleable_7f04024e.
     */
    public static final class Attr{

        public static final int attr_7f040036=2130968630;
        public static final int attr_7f0400ef=2130968815;
        public static final int attr_7f0400f1=2130968817;
        public static final int attr_7f0400f2=2130968818;
        public static final int attr_7f0400f3=2130968819;
        public static final int attr_7f0400f4=2130968820;
        public static final int attr_7f0400f5=2130968821;
        public static final int attr_7f0400f6=2130968822;
        public static final int attr_7f0400f9=2130968825;
        public static final int attr_7f0400fa=2130968826;
        public static final int attr_7f0400fb=2130968827;
        public static final int attr_7f0403b2=2130969522;

        private Attr(){
        }
    }

    /**
     * Color resource ids, six distinct int keys.
     */
    public static final class Color2{

        public static final int color_7f060672=2131101298;
        public static final int color_7f060673=2131101299;
        public static final int color_7f060684=2131101316;
        public static final int color_7f060695=2131101333;
        public static final int color_7f0606a1=2131101345;
        public static final int color_7f0606a2=2131101346;

        private Color2(){
        }
    }

    /**
     * Dimension ids in two runs of consecutive values, 2131165364 to 2131165370 and 2131166165 to
     * 2131166179.
     */
    public static final class Dimen{

        public static final int dimen_7f0700b4=2131165364;
        public static final int dimen_7f0700b5=2131165365;
        public static final int dimen_7f0700b6=2131165366;
        public static final int dimen_7f0700b7=2131165367;
        public static final int dimen_7f0700b8=2131165368;
        public static final int dimen_7f0700b9=2131165369;
        public static final int dimen_7f0700ba=2131165370;
        public static final int dimen_7f0703d5=2131166165;
        public static final int dimen_7f0703d6=2131166166;
        public static final int dimen_7f0703d7=2131166167;
        public static final int dimen_7f0703d8=2131166168;
        public static final int dimen_7f0703d9=2131166169;
        public static final int dimen_7f0703da=2131166170;
        public static final int dimen_7f0703db=2131166171;
        public static final int dimen_7f0703dc=2131166172;
        public static final int dimen_7f0703dd=2131166173;
        public static final int dimen_7f0703de=2131166174;
        public static final int dimen_7f0703df=2131166175;
        public static final int dimen_7f0703e0=2131166176;
        public static final int dimen_7f0703e1=2131166177;
        public static final int dimen_7f0703e2=2131166178;
        public static final int dimen_7f0703e3=2131166179;

        private Dimen(){
        }
    }

    /**
     * Drawable ids, twelve consecutive values from 2131232571 to 2131232582.
     */
    public static final class Drawable2{

        public static final int drawable_7f08073b=2131232571;
        public static final int drawable_7f08073c=2131232572;
        public static final int drawable_7f08073d=2131232573;
        public static final int drawable_7f08073e=2131232574;
        public static final int drawable_7f08073f=2131232575;
        public static final int drawable_7f080740=2131232576;
        public static final int drawable_7f080741=2131232577;
        public static final int drawable_7f080742=2131232578;
        public static final int drawable_7f080743=2131232579;
        public static final int drawable_7f080744=2131232580;
        public static final int drawable_7f080745=2131232581;
        public static final int drawable_7f080746=2131232582;

        private Drawable2(){
        }
    }

    /**
     * View ids; field order here has no effect, as each constant is read by name.
     */
    public static final class Id{

        public static final int id_7f090321=2131297057;
        public static final int id_7f09033f=2131297087;
        public static final int id_7f090340=2131297088;
        public static final int id_7f090341=2131297089;
        public static final int id_7f090344=2131297092;
        public static final int id_7f090345=2131297093;
        public static final int id_7f09035d=2131297117;
        public static final int id_7f090362=2131297122;
        public static final int id_7f090369=2131297129;
        public static final int id_7f09003a=2131296314;
        public static final int id_7f09003c=2131296316;
        public static final int id_7f09003d=2131296317;
        public static final int id_7f090043=2131296323;
        public static final int id_7f090044=2131296324;
        public static final int id_7f09005f=2131296351;
        public static final int id_7f090071=2131296369;
        public static final int id_7f090074=2131296372;
        public static final int id_7f0900cc=2131296460;
        public static final int id_7f090121=2131296545;
        public static final int id_7f090144=2131296580;
        public static final int id_7f0901c8=2131296712;
        public static final int id_7f0901ca=2131296714;
        public static final int id_7f0901de=2131296734;
        public static final int id_7f0901e9=2131296745;
        public static final int id_7f090204=2131296772;
        public static final int id_7f090207=2131296775;
        public static final int id_7f090208=2131296776;
        public static final int id_7f09025d=2131296861;
        public static final int id_7f09025e=2131296862;
        public static final int id_7f090265=2131296869;
        public static final int id_7f090266=2131296870;
        public static final int id_7f090267=2131296871;
        public static final int id_7f0902d5=2131296981;
        public static final int id_7f0902d6=2131296982;
        public static final int id_7f0902d7=2131296983;

        private Id(){
        }
    }

    /**
     * Boolean resource ids: each field is an int key, not a boolean value.
     */
    public static final class Bool{

        public static final int bool_7f0a0002=2131361794;
        public static final int bool_7f0a003d=2131361853;

        private Bool(){
        }
    }

    /**
     * Layout ids, six consecutive values from 2131493086 to 2131493091.
     */
    public static final class Layout2{

        public static final int layout_7f0c00de=2131493086;
        public static final int layout_7f0c00df=2131493087;
        public static final int layout_7f0c00e0=2131493088;
        public static final int layout_7f0c00e1=2131493089;
        public static final int layout_7f0c00e2=2131493090;
        public static final int layout_7f0c00e3=2131493091;

        private Layout2(){
        }
    }

    /**
     * Single mipmap id, with the same private-constructor pattern written on one line.
     */
    public static final class Mipmap{
        public static final int mipmap_7f1003b2=2131755954;
        private Mipmap(){}
    }

    /**
     * String resource ids: five consecutive values, then two more.
     */
    public static final class StringRes{

        public static final int string_7f110117=2131820823;
        public static final int string_7f110118=2131820824;
        public static final int string_7f110119=2131820825;
        public static final int string_7f11011a=2131820826;
        public static final int string_7f11011b=2131820827;
        public static final int string_7f1101ac=2131820972;
        public static final int string_7f1101ad=2131820973;

        private StringRes(){
        }
    }

    /**
     * Each int[] lists attribute ids in ascending order, and the int fields after it give the
     * position of one attribute in that array, for indexing values read with it, such as a
     * TypedArray obtained with that array. Reordering an array therefore means renumbering its
     * index fields.
     */
    public static final class Styleable{

        public static final int[] styleable_7f04024e={ 16843173, 16843551, 16844359, 2130968630, 2130969166 };
        public static final int styleable_7f04024e_010101a5=0;
        public static final int styleable_7f04024e_0101031f=1;
        public static final int styleable_7f04024e_01010647=2;
        /**
         * Index fields are named after the array plus an attribute suffix: this one points at
         * element 3, 2130968630, the same value as Attr.attr_7f040036.
         */
        public static final int styleable_7f04024e_7f040036=3;
        public static final int styleable_7f04024e_7f04024e=4;

        /**
         * Elements 0 to 5 equal Attr.attr_7f0400f1 to attr_7f0400f6, so indices 0 to 5 below line
         * up with those constants.
         */
        public static final int[] styleable_7f0400f7={ 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823 };
        public static final int styleable_7f0400f7_7f0400f1=0;
        public static final int styleable_7f0400f7_7f0400f2=1;
        public static final int styleable_7f0400f7_7f0400f3=2;
        public static final int styleable_7f0400f7_7f0400f4=3;
        public static final int styleable_7f0400f7_7f0400f5=4;
        public static final int styleable_7f0400f7_7f0400f6=5;
        public static final int styleable_7f0400f7_7f0400f7=6;

        /**
         * Five smaller ids come ahead of five larger ones; index 5 holds 2130968815, equal to
         * Attr.attr_7f0400ef, and index 9 holds 2130969522, equal to Attr.attr_7f0403b2.
         */
        public static final int[] styleable_7f0403b2={ 16844082, 16844083, 16844095, 16844143, 16844144, 2130968815, 2130968825, 2130968826, 2130968827, 2130969522 };
        public static final int styleable_7f0403b2_01010532=0;
        public static final int styleable_7f0403b2_01010533=1;
        public static final int styleable_7f0403b2_0101053f=2;
        public static final int styleable_7f0403b2_0101056f=3;
        public static final int styleable_7f0403b2_01010570=4;
        public static final int styleable_7f0403b2_7f0400ef=5;
        public static final int styleable_7f0403b2_7f0400f9=6;
        public static final int styleable_7f0403b2_7f0400fa=7;
        public static final int styleable_7f0403b2_7f0400fb=8;
        public static final int styleable_7f0403b2_7f0403b2=9;

        /**
         * Twelve entries with indices 0 to 11; none of these values appear in the Attr class.
         */
        public static final int[] styleable_01010513={ 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        public static final int styleable_01010513_0101019d=0;
        public static final int styleable_01010513_0101019e=1;
        public static final int styleable_01010513_010101a1=2;
        public static final int styleable_01010513_010101a2=3;
        public static final int styleable_01010513_010101a3=4;
        public static final int styleable_01010513_010101a4=5;
        public static final int styleable_01010513_01010201=6;
        public static final int styleable_01010513_0101020b=7;
        public static final int styleable_01010513_01010510=8;
        public static final int styleable_01010513_01010511=9;
        public static final int styleable_01010513_01010512=10;
        public static final int styleable_01010513_01010513=11;

        /**
         * Shares its first element, 16843173, with styleable_7f04024e, so both _010101a5 index
         * fields equal 0.
         */
        public static final int[] styleable_01010514={ 16843173, 16844052 };
        public static final int styleable_01010514_010101a5=0;
        public static final int styleable_01010514_01010514=1;

        private Styleable(){
        }
    }

    /**
     * Style ids, one entry.
     */
    public static final class StyleRes{

        public static final int style_7f130005=2131951621;

        private StyleRes(){
        }
    }

}
