package com.velsaro.logs.annotation;

/**
 * The constant's name() is written as-is into the operation type field.
 */
public enum operationType {
    /**
     * 查询
     */
    SELECT,
    /**
     * 新增
     */
    INSERT,
    /**
     * 修改
     */
    UPDATE,
    /**
     * 删除
     */
    DELETE,
    /**
     * 导出
     */
    EXPORT,
    /**
     * 导入
     */
    IMPORT,
    /**
     * 其他
     */
    OTHER;
}
