/*
 * Serializable value with an operator's id, account and name; Lombok adds accessors and a
 * constructor taking all three in declaration order.
 */
package com.velsaro.logs.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class OperatorUserInfo implements Serializable {

    /**
     * 用户id
     */
    private String operationId;

    /**
     * 用户账号
     */
    private String operationAccount;

    /**
     * 用户姓名
     */
    private String operationName;

}
