package com.velsaro.logs.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
* 
* 日志切面注解
* 1、指定配置初始化环境
* 2、对使用注解@EnableLogRecord所在的包进行路径扫描,如果存在多个,将不初始化日志切面
* 3、获取operator类中的getOperatorUserInfo方法,执行为OperationLog赋值
* 
*/
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE})
public @interface EnableLogRecord {

    /**
     * 需要记录日志的启动环境
     * 不设置即为全部环境开启日志记录
     *
     */
    ProfilesType[] profiles() default {ProfilesType.ALL};

    /**
     * 日志记录方式
     * AUTO :表示通过Broker推送日志
     * MANUAL:表示使用operator类中的createSql(String)和saveBatch(List)方法
     *
     */
    RecordType recordType() default RecordType.AUTO;

    /** 
     * 操作用户信息类
     * 需提供无参构造方法以及getOperatorUserInfo()、createSql(String)、saveBatch(List)方法
     *
     */
    Class<?> operator() default void.class;
}
