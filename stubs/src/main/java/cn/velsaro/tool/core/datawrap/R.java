// Stand-in for the maker's cn.velsaro.tool result wrapper, which can't be had.
package cn.velsaro.tool.core.datawrap;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class R {

    private int code;

    private String msg;

    public static R FAIL(String msg) {
        return new R(500, msg);
    }
}
