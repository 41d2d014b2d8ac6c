/*
 * Turns on MANUAL recording and acts as its operator. It reports a fixed user, and instead of
 * writing to a database it collects the table DDL and the saved log batches in static lists that
 * the tests read.
 */
package com.velsaro.testapp.manual;

import com.velsaro.logs.annotation.EnableLogRecord;
import com.velsaro.logs.annotation.RecordType;
import com.velsaro.logs.entity.OperationLog;
import com.velsaro.logs.entity.OperatorUserInfo;
import com.velsaro.logs.interfaces.OperatorUserFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@EnableLogRecord(recordType = RecordType.MANUAL, operator = ManualOperator.class)
public class ManualOperator implements OperatorUserFactory<OperatorUserInfo> {

    /**
     * Copy-on-write lists, because batches arrive off the test thread while the tests poll them.
     */
    public static final List<String> SQLS = new CopyOnWriteArrayList<>();

    public static final List<OperationLog> SAVED = new CopyOnWriteArrayList<>();

    @Override
    public OperatorUserInfo getOperatorUserInfo() {
        return new OperatorUserInfo("7", "alice", "Alice");
    }

    @Override
    public void createSql(String sql) {
        SQLS.add(sql);
    }

    @Override
    public void saveBatch(List<OperationLog> operationLogList) {
        // Keeps every batch, so tests clear the list first to count only their own logs.
        SAVED.addAll(operationLogList);
    }
}
