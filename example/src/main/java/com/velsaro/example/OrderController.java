/*
 * Three order endpoints, each tagged with @LogRecord to give its log a title and an operation
 * type. Their bodies do no real order work: get echoes the id, create ignores its body and delete
 * always throws.
 */
package com.velsaro.example;

import com.velsaro.logs.annotation.LogRecord;
import com.velsaro.logs.annotation.operationType;

import java.util.Map;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class OrderController {

    @LogRecord(title = "查询订单", operationType = operationType.SELECT)
    @GetMapping("/orders/{id}")
    public Map<String, Object> get(@PathVariable long id) {
        // The tests show a returned map's code entry becoming the log's request code, so this call
        // should log code 0.
        return Map.of("code", 0, "data", Map.of("id", id));
    }

    @LogRecord(title = "新增订单", operationType = operationType.INSERT)
    @PostMapping("/orders")
    public void create(@RequestBody Map<String, Object> order) {
    }

    @LogRecord(title = "删除订单", operationType = operationType.DELETE)
    @DeleteMapping("/orders/{id}")
    public void delete(@PathVariable long id) {
        // The cause chain matters because the tests show a failed call's log keeping only the
        // innermost message. For id 5 that message is "order 5 is locked", and the code is 500.
        throw new IllegalStateException("delete failed", new IllegalArgumentException("order " + id + " is locked"));
    }
}
