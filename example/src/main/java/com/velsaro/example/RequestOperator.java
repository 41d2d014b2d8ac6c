package com.velsaro.example;

import com.velsaro.logs.entity.OperationLog;
import com.velsaro.logs.entity.OperatorUserInfo;
import com.velsaro.logs.interfaces.OperatorUserFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Takes the operator from the current request's X-User-Id, X-User-Account and X-User-Name headers.
 * In AUTO mode the starter writes the table itself, so createSql and saveBatch are not called.
 */
public class RequestOperator implements OperatorUserFactory<OperatorUserInfo> {

    @Override
    public OperatorUserInfo getOperatorUserInfo() {
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        return new OperatorUserInfo(request.getHeader("X-User-Id"), request.getHeader("X-User-Account"), request.getHeader("X-User-Name"));
    }

    @Override
    public void createSql(String sql) {
    }

    @Override
    public void saveBatch(List<OperationLog> operationLogList) {
    }
}
