/*
 * Turns on recording with no operator class, so operator fields read 未知.
 */
package com.velsaro.testapp.anonymous;

import com.velsaro.logs.annotation.EnableLogRecord;

@EnableLogRecord
public class Anonymous {
}
