/*
 * Marks a method for request logging; the aspect copies title and the chosen operation type's name
 * into each record.
 */
package com.velsaro.logs.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求日志记录
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE})
public @interface LogRecord{

    String title() default "";

    operationType operationType() default operationType.OTHER;
}
