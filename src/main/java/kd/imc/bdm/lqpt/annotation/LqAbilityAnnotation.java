/*
 * Runtime-retained type annotation, inherited by subclasses, that tags Leqi request and response
 * classes so their codes are readable by reflection; every value defaults to an empty string.
 */
package kd.imc.bdm.lqpt.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 乐企能力标注。
 * 请求类：ability 能力编码、service 服务编码、className 处理该请求的能力服务类（LqptAbilityService 子类，空为默认）。
 * 返回类：dataField 为返回报文中的列表键，其值填入返回类的列表字段。
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LqAbilityAnnotation {

    String ability() default "";

    String service() default "";

    String className() default "";

    String dataField() default "";
}
