/*
 * Constants only; the private constructors keep both the holder and its nested RegisterMode from
 * being instantiated.
 */
package app.config2;

/**
 * Constants of the resource update registration.
 */
public final class UpdateConstants {
    private UpdateConstants() {
    }

    /**
     * How a client app registers its resources, read from its receiver's meta-data
     * "resUpdateRegisterMode": in its manifest meta-data (static), through its DataUpdateProvider
     * (dynamic), or both.
     */
    public static final class RegisterMode {
        public static final String staticRegister = "static";

        public static final String dynamicRegister = "dynamic";

        public static final String allRegister = "all";

        private RegisterMode() {
        }
    }
}
