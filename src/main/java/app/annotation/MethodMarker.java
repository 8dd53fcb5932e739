/*
 * Method annotation with an optional string value and a pure flag. CLASS retention keeps it in
 * class files but out of reach of runtime reflection.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface MethodMarker {

  String value() default "";

  boolean pure() default false;

}
