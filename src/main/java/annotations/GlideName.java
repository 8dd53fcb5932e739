/*
 * Declares a class-retained type annotation whose glideName element defaults to "GlideApp".
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface GlideName {
    String glideName() default "GlideApp";
}
