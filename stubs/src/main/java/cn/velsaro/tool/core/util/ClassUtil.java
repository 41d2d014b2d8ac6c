// Stand-in for the maker's cn.velsaro.tool class helper, which can't be had; hutool's does the work.
package cn.velsaro.tool.core.util;

public class ClassUtil extends cn.hutool.core.util.ClassUtil {
}
