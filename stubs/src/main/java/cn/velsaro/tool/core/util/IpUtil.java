// Stand-in for the maker's cn.velsaro.tool IP helper, which can't be had; it hands on to hutool.
package cn.velsaro.tool.core.util;

import cn.hutool.extra.servlet.ServletUtil;

import javax.servlet.http.HttpServletRequest;

public class IpUtil {

    // A proxy's forwarded-for header when there is one, else the request's remote address.
    public static String getIpAddress(HttpServletRequest request) {
        return ServletUtil.getClientIP(request);
    }
}
