package com.velsaro.logs.entity;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * One row of the log table, sent through Broker as JSON.
 */
@Data
public class OperationLog implements Serializable {

    /**
     * 操作人id
     */
    private String operationId;

    /**
     * 操作人账号
     */
    private String operationAccount;

    /**
     * 操作人名称
     */
    private String operationName;

    /**
     * 操作人ip
     */
    private String operationIp;

    /**
     * 操作时间
     */
    private LocalDateTime operationDate;

    /**
     * 请求地址
     */
    private String requestUrl;

    /**
     * 请求方式
     */
    private String requestMethod;

    /**
     * 请求参数
     */
    private String requestParams;

    /**
     * 服务器ip
     */
    private String remoteAddr;

    /**
     * 请求类方法
     */
    private String requestClass;

    /**
     * 操作描述
     */
    private String operationMsg;

    /**
     * 操作类型
     */
    private String operationType;

    /**
     * 执行时间
     */
    private Long operationTime;

    /**
     * 返回结果
     */
    private String requestResult;

    /**
     * 返回编码
     */
    private String requestCode;

    /**
     * 创建时间
     */
    private LocalDateTime createDate;

}
