/*
 * Records each call to a LogRecord-annotated method as an operation log and publishes it as JSON
 * through Broker. before() gathers request details, operator info obtained reflectively through
 * OperatorBean and the serialized arguments into a Log, and pushes it onto a per-thread stack.
 * afterReturning or afterThrowing then takes the top entry, stamps the end time and result, and
 * pushLog turns it into an OperationLog. Nothing is captured unless OperatorBean reports logging
 * enabled, which the autoconfiguration decides at startup.
 */
package com.velsaro.logs.aspect;

import cn.velsaro.tool.core.datawrap.R;
import cn.velsaro.tool.core.util.IpUtil;
import cn.velsaro.tool.json.JsonUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.velsaro.logs.annotation.LogRecord;
import com.velsaro.logs.entity.Log;
import com.velsaro.logs.entity.OperationLog;
import com.velsaro.logs.entity.OperatorBean;
import com.velsaro.logs.entity.OperatorUserInfo;
import com.velsaro.logs.service.Broker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.ui.Model;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

/**
 * 使用注解：com.velsaro.logs.annotation.LogRecord
 * 请求日志记录
 *
 */
@Aspect
@Component
public class LogRecordAspect {

    /**
     * Class logger; inside the advice methods a local Log variable also named log hides it from
     * its declaration onward.
     */
    private static final Logger log  = LoggerFactory.getLogger(LogRecordAspect.class);

    /**
     * Selects join points whose method carries LogRecord; all three advices below bind to it.
     */
    @Pointcut("@annotation(com.velsaro.logs.annotation.LogRecord)")
    public void logsRecord(){
    }

    /**
     * Carries the Log from before() to the after advice on the same thread, the innermost call's
     * on top. Both after advices pop it in finally, so a nested annotated call leaves the outer
     * call's entry in place and a pooled thread never reuses an old entry.
     */
    private static ThreadLocal<Deque<Log>> threadLocal = ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * Startup-built settings: the logging switch plus the reflectively resolved operator instance
     * and its methods.
     */
    @Autowired
    private OperatorBean operatorBean;

    //目标方法执行前
    @Before("logsRecord()")
    public void before(JoinPoint joinPoint){
        // When disabled nothing is pushed, so the after advices find an empty stack and return
        // without publishing.
        if(operatorBean.isEnableLogRecords()) {
            Method objMethod = ((MethodSignature) joinPoint.getSignature()).getMethod();
            // Read from the resolved method to get title and operationType; a null result skips
            // recording.
            LogRecord logRecord = objMethod.getAnnotation(LogRecord.class);
            if(null != logRecord) {
                //请求时间
                LocalDateTime startTime = LocalDateTime.now();

                // Request bound to the current thread by Spring's web layer; supplies addresses,
                // URI and HTTP method.
                ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();

                HttpServletRequest request = attributes.getRequest();

                OperatorUserInfo operatorUserInfo = null;
                // Operator is null when no operator class was configured or its setup failed; user
                // info then stays null and pushLog writes 未知 for id, account and name.
                if (null != operatorBean.getOperator()) {
                    try {
                        operatorUserInfo = (OperatorUserInfo) operatorBean.getGetOperatorUserInfoMethod().invoke(operatorBean.getOperator());
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // A failing operator call is only logged; recording continues without user
                        // info.
                        log.error("log Operator information Record failed, reason:{}", e.getMessage());
                    }
                }


                // Request class is the declaring type plus method name, e.g.
                // com.example.UserController.list; params, end time and result are filled in
                // later.
                Log log = new Log(joinPoint.getSignature().getDeclaringTypeName().concat(".").concat(joinPoint.getSignature().getName()),
                        null,
                        request.getRemoteAddr(),
                        IpUtil.getIpAddress(request),
                        request.getRequestURI(),
                        request.getMethod(),
                        logRecord.title(),
                        logRecord.operationType().name(),
                        startTime,
                        null,
                        null,
                        operatorUserInfo);

                // A serialization failure must not stop the target call, so an error marker is
                // stored as params instead.
                try {
                    String params = argsArrayToString(joinPoint.getArgs());
                    log.setParams(params);
                } catch (Exception e) {
                    log.setParams("ERROR(" + e.getMessage() + ")," + joinPoint.getArgs());
                }

                // Pushed only once the Log is complete, so the after advice's peek sees this
                // call's entry on top.
                threadLocal.get().push(log);
            }
        }
    }

    @AfterReturning(pointcut = "logsRecord()",returning = "returnVal")
    public void afterReturning(Object returnVal){
        try {
            // Peek rather than poll, so the finally below removes exactly one entry whether or not
            // publishing throws.
            Log log = threadLocal.get().peek();
            if(null == log){
                return;
            }
            log.setEndTime(LocalDateTime.now());
            //只获取调用返回结果
            log.setResult(returnVal);
            // The returned object is stored as-is; pushLog serializes it and extracts a result
            // code.
            pushLog(log);
        }finally {
            threadLocal.get().poll();
        }

    }

    @AfterThrowing(value = "logsRecord()", throwing = "e")
    public void afterThrowable(Throwable e) {
        try {
            Log log = threadLocal.get().peek();
            if(null == log){
                return;
            }
            log.setEndTime(LocalDateTime.now());
            // The result becomes a failure wrapper holding the root cause's message, so a chain of
            // wrapped exceptions reports the innermost one.
            log.setResult(R.FAIL(deepestException(e).getMessage()));
            pushLog(log);
        }finally {
            threadLocal.get().poll();
        }
    }

    /**
     * Flattens a finished Log into an OperationLog, derives duration and result code, and hands
     * the JSON to Broker; only called after the end time is set.
     */
    private void pushLog(Log log) {
        //获取请求的日志名
        String title = log.getTitle();
        //开始时间
        LocalDateTime startTime = log.getStartTime();
        //结束时间
        LocalDateTime endTime = log.getEndTime();
        //获取请求返回结果
        Object result = log.getResult();

        // Both ends use the same fixed offset, so the difference is the wall-clock duration:
        // 10:00:00.000 to 10:00:01.250 gives 1250.
        Long startMilliSecond = startTime.toInstant(ZoneOffset.of("+8")).toEpochMilli();
        Long endMilliSecond = endTime.toInstant(ZoneOffset.of("+8")).toEpochMilli();
        Long milliSecond = endMilliSecond - startMilliSecond;


        OperationLog operationLog = new OperationLog();
        if(null == log.getOperatorUserInfo()){
            operationLog.setOperationId("未知");
            operationLog.setOperationAccount("未知");
            operationLog.setOperationName("未知");
        }else{
            operationLog.setOperationId(log.getOperatorUserInfo().getOperationId());
            operationLog.setOperationAccount(log.getOperatorUserInfo().getOperationAccount());
            operationLog.setOperationName(log.getOperatorUserInfo().getOperationName());
        }
        operationLog.setOperationIp(log.getOperationIp());
        operationLog.setRequestUrl(log.getRequestUrl());
        operationLog.setRemoteAddr(log.getRemoteAddr());
        operationLog.setRequestMethod(log.getRequestMethod());
        // Operation date is the call start; create date is the publish time.
        operationLog.setOperationDate(startTime);
        operationLog.setOperationMsg(title);
        operationLog.setOperationType(log.getOperationType());
        operationLog.setRequestClass(log.getRequestClass());
        operationLog.setCreateDate(LocalDateTime.now());
        operationLog.setRequestParams(log.getParams());

        String results = null;
        // Results whose text starts with <xml> are kept verbatim with code 200 and are not parsed
        // as JSON.
        if(null != result && result.toString().startsWith("<xml>")){
            results = result.toString();
            operationLog.setRequestCode("200");
        }else {
            try {
                // Round-trips the result through JSON to read its code fields.
                results = JsonUtils.toJson(result);
                //结果编码
                @SuppressWarnings("unchecked") Map<String, String> map = JsonUtils.parse(results, Map.class);
                // resultCode wins over code, and void is used when both are absent or parse
                // returns null; e.g. {"code":0} gives 0, {"resultCode":"A1","code":0} gives A1.
                operationLog.setRequestCode(null == map ? "void" : Objects.isNull(map.get("resultCode")) ? Objects.isNull(map.get("code")) ? "void" : String.valueOf(map.get("code")) : String.valueOf(map.get("resultCode")));
            } catch (Exception e) {
                // Only a JSON parse failure falls back to the plain string with code 200; any
                // other exception leaves whatever was already assigned.
                if(e instanceof JsonParseException){
                    results = String.valueOf(result);
                    operationLog.setRequestCode("200");
                }
            }
        }
        operationLog.setRequestResult(results);
        operationLog.setOperationTime(milliSecond);
        //通知队列订阅
        Broker.produce(JsonUtils.toJson(operationLog));
    }

    /**
     * Follows getCause toward the root, stopping at a cause that refers to itself; the counter
     * ends the walk after 1001 steps so a longer cycle also terminates.
     */
    protected Throwable deepestException(Throwable e) {
        Throwable tmp = e;
        int breakPoint = 0;
        while (tmp.getCause() != null && !tmp.equals(tmp.getCause())) {
            tmp = tmp.getCause();
            if ((++breakPoint) > 1000) {
                break;
            }
        }
        return tmp;
    }

    /*
     * 将参数数组序列化为以空格分隔的JSON字符串，跳过需要过滤的对象
     */
    private String argsArrayToString(Object[] paramsArray) {
        // Each kept argument is serialized and followed by a space, then trimmed; e.g. args (42,
        // an upload, "a") give 42 "a". An argument that fails to serialize is dropped, and null or
        // empty arrays give an empty string.
        String params = "";
        if (paramsArray != null && paramsArray.length > 0) {
            for (int i = 0; i < paramsArray.length; i++) {
                if (!isFilterObject(paramsArray[i])) {
                    try {
                        params += JsonUtils.toJson(paramsArray[i]) + " ";
                    }catch(Exception e){

                    }
                }
            }
        }
        return params.trim();
    }

    /**
     * 判断是否需要过滤的对象。
     *
     * @param o 对象信息。
     * @return 如果是需要过滤的对象，则返回true；否则返回false。
     */
    public boolean isFilterObject(final Object o) {
        // Servlet request and response, uploads and Spring Model are left out of the parameter
        // text; null matches none, so it is kept.
        return o instanceof MultipartFile || o instanceof HttpServletRequest || o instanceof HttpServletResponse
                || o instanceof Model;
    }

}
