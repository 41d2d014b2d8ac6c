package com.velsaro.logs.entity;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One intercepted call, from before() to the after advice. Constructor arguments follow field
 * order.
 */
@Data
@AllArgsConstructor
public class Log {

    /**
     * 请求类方法
     */
    private String requestClass;

    /**
     * 请求参数
     */
    private String params;

    /**
     * 服务器ip
     */
    private String remoteAddr;

    /**
     * 操作人ip
     */
    private String operationIp;

    /**
     * 请求地址
     */
    private String requestUrl;

    /**
     * 请求方式
     */
    private String requestMethod;

    /**
     * 日志名
     */
    private String title;

    /**
     * 操作类型
     */
    private String operationType;

    /**
     * 开始时间
     */
    private LocalDateTime startTime;

    /**
     * 结束时间
     */
    private LocalDateTime endTime;

    /**
     * 返回结果
     */
    private Object result;

    /**
     * 操作用户信息
     */
    private OperatorUserInfo operatorUserInfo;

}
