package annotations

import kotlin.annotation.AnnotationTarget

/**
 * 目标是注解
 * 该注解只能用于设置注解的注解
 * allowedTargets 为所标注注解允许的目标，取值见 AnnotationTarget
 */
@kotlin.annotation.MustBeDocumented
@kotlin.annotation.Target(AnnotationTarget.ANNOTATION_CLASS)
@MustBeDocumented
@Target(allowedTargets = [AnnotationTarget.ANNOTATION_CLASS])
annotation class Target(
    vararg val allowedTargets: AnnotationTarget,
)
