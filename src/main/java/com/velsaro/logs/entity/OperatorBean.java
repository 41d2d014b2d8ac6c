/*
 * Holds logging settings: the record mode and, for manual mode, the target object plus the
 * reflective create-table and batch-save methods that BrokerServer invokes on it.
 */
package com.velsaro.logs.entity;

import com.velsaro.logs.annotation.RecordType;

import java.lang.reflect.Method;

import lombok.Data;

@Data
public class OperatorBean<T> {

	private boolean enableLogRecords = false;

	/**
	 * 使用自动解析 or 手动解析
	 */
	private RecordType recordType;

	/**
	 * 用户信息实体类
	 */
	private Class<?> operatorClass = null;
	/**
	 * 获取用户信息的方法
	 */
	private Method getOperatorUserInfoMethod = null;
	/**
	 * 创建表sql方法
	 */
	private Method createSqlMethod = null;
	/**
	 * 批量保存sql方法
	 */
	private Method saveBatchMethod = null;

	/**
	 * 反射的实体类
	 */
	private T operator = null;

}
