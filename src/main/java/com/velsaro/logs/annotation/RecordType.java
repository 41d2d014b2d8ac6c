/*
 * Record mode chosen in EnableLogRecord; copied onto OperatorBean at startup.
 */
package com.velsaro.logs.annotation;

public enum RecordType {

    AUTO, MANUAL;
}
