/*
 * Environment names matched against the uppercased active profile; ALL alone matches any.
 */
package com.velsaro.logs.annotation;

/**
 * 日志初始化环境
 *
 */
public enum ProfilesType {
    ALL, DEVELOP, LOCAL, TEST, PRODUCTION;
}
