/*
 * Runtime-read field annotation; AnnotationErrorMapper maps each errorMsg string to this category
 * and reason.
 */
package com.hihonor.basemodule.report;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ErrorInfo {
    String errorCategory();

    String errorReason();

    String[] errorMsg();
}
