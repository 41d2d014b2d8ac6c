// Stand-in for the maker's com.velsaro.core system info, which can't be had.
package com.velsaro.core.secondary;

import com.velsaro.core.core.SpringContextHolder;

import org.springframework.core.env.Environment;

public class SystemInfo {

    // The first active Spring profile, else the first default one ("default").
    public static String getActive() {
        Environment environment = SpringContextHolder.getBean(Environment.class);
        String[] profiles = environment.getActiveProfiles();
        return profiles.length > 0 ? profiles[0] : environment.getDefaultProfiles()[0];
    }
}
