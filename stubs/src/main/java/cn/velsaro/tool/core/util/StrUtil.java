// Stand-in for the maker's cn.velsaro.tool string helper, which can't be had; hutool's does the work.
package cn.velsaro.tool.core.util;

public class StrUtil extends cn.hutool.core.util.StrUtil {
}
