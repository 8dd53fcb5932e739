package annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 该注解只能用于设置注解的注解
 * value 为注解级别，默认 AnnotationRetention.RUNTIME
 */
@kotlin.annotation.Target(AnnotationTarget.ANNOTATION_CLASS)
@Target(allowedTargets = [AnnotationTarget.ANNOTATION_CLASS])
annotation class Retention(val value: AnnotationRetention = AnnotationRetention.RUNTIME)
