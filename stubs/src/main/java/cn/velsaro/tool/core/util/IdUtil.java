// Stand-in for the maker's cn.velsaro.tool id helper, which can't be had; hutool's does the work.
package cn.velsaro.tool.core.util;

public class IdUtil extends cn.hutool.core.util.IdUtil {

    public static long nextUniqueGenerateId() {
        return getSnowflakeNextId();
    }
}
