/*
 * Enables default-mode recording and reuses ManualOperator's fixed user, so the starter writes the
 * table itself.
 */
package com.velsaro.testapp.auto;

import com.velsaro.logs.annotation.EnableLogRecord;
import com.velsaro.testapp.manual.ManualOperator;

@EnableLogRecord(operator = AutoOperator.class)
public class AutoOperator extends ManualOperator {
}
