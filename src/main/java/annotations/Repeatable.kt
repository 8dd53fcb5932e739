package annotations

import kotlin.annotation.AnnotationTarget

/**
 * 元注解，只能用于注解类
 */
@kotlin.annotation.Target(AnnotationTarget.ANNOTATION_CLASS)
@Target(allowedTargets = [AnnotationTarget.ANNOTATION_CLASS])
annotation class Repeatable
