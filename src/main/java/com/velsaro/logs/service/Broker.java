/*
 * Buffers log messages as JSON strings in one static, bounded, thread-safe queue shared by all
 * callers. produce adds without blocking; consume drains the queue and parses each string into an
 * OperationLog.
 */
package com.velsaro.logs.service;

import cn.velsaro.tool.core.util.StrUtil;
import cn.velsaro.tool.json.JsonUtils;

import com.velsaro.logs.entity.OperationLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Broker {

    private final static Logger log = LoggerFactory.getLogger(Broker.class);

    /**
     * 最大暂存的消息数
     */
    private static final int MAX_SIZE = 100;

    /**
     * 消息队列
     */
    private static ArrayBlockingQueue<String> messageQueue = new ArrayBlockingQueue<>(MAX_SIZE);

    /**
     * 放消息进消息队列
     * @param logData
     */
    public static void produce(String logData) {
        // offer never waits: once 100 messages are held it returns false and the message is
        // dropped after the error log.
        if (messageQueue.offer(logData)) {
            log.debug("成功向log消息处理中心投递消息:{}，当前暂存的消息数量是:{}", logData, messageQueue.size());
        } else {
            log.error("log消息处理中心内暂存的消息达到最大负荷，不能继续放入消息！");
        }
    }

    /**
     * 批量消费消息队列的消息
     * @return
     */
    @SneakyThrows
    public static List<OperationLog> consume() {
        List<OperationLog> operationLogList = new ArrayList<>();
        // Each poll waits up to one second, so every drain ends with a one-second idle wait; three
        // queued messages give a list of three after about a second. A timeout (null) or a blank
        // string ends the loop.
        String logData = messageQueue.poll(1L, TimeUnit.SECONDS);
        while (StrUtil.isNotBlank(logData)) {
            operationLogList.add(JsonUtils.parse(logData, OperationLog.class));
            logData = messageQueue.poll(1L, TimeUnit.SECONDS);
        }
        return operationLogList;
    }

}
