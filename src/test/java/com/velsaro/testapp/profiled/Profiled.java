/*
 * Turns on recording only while the TEST profile is active.
 */
package com.velsaro.testapp.profiled;

import com.velsaro.logs.annotation.EnableLogRecord;
import com.velsaro.logs.annotation.ProfilesType;

@EnableLogRecord(profiles = ProfilesType.TEST)
public class Profiled {
}
