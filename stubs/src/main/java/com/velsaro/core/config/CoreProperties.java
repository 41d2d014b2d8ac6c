// Stand-in for the maker's com.velsaro.core settings, which can't be had.
package com.velsaro.core.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "spring.velsaro")
public class CoreProperties {

    /**
     * The app's package, scanned for its own annotations.
     */
    private String packageName;
}
