package kd.imc.bdm.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注 Bean 字段对应的动态对象属性（DynamicObjectUtil 据此在 Bean 与 DynamicObject 之间复制）。
 * classType 用于集合字段：分录行转换成的元素类型。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BeanFieldAnnotation {

    /** 动态对象属性名 */
    String dynamicFiled();

    /** 分录元素类型（仅集合字段） */
    Class<?> classType() default Object.class;
}
