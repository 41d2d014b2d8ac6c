package com.velsaro.testapp.lacking;

import com.velsaro.logs.annotation.EnableLogRecord;

// String has none of the operator's three methods.
@EnableLogRecord(operator = String.class)
public class Lacking {
}
