/*
 * Contract for supplying operator user info, running a table-creation SQL string and saving a
 * batch of OperationLog records; the nested Default returns one fixed value and does nothing for
 * either write.
 */
package com.velsaro.logs.interfaces;

import com.velsaro.logs.entity.OperationLog;

import java.util.List;

public interface OperatorUserFactory<T> {

    public T getOperatorUserInfo();

    public void createSql(String sql);

    public void saveBatch(List<OperationLog> operationLogList);

    static final class Default<T> implements OperatorUserFactory<T> {

        final T constant;

        public Default(T constant) {
            this.constant = constant;
        }

        @Override
        public T getOperatorUserInfo() {
            return constant;
        }

        @Override
        public void createSql(String sql) {

        }
        @Override
        public void saveBatch(List<OperationLog> operationLogList) {

        }

        @Override
        public String toString() {
            // Throws NullPointerException when built with a null constant.
            return constant.toString();
        }
    }
}
