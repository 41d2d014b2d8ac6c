/*
 * Serves the endpoints the tests call. Each returns a different shape: a map keyed by the caller's
 * choice, a plain string, nothing, a thrown chain of causes, and a map built by a nested annotated
 * bean.
 */
package com.velsaro.testapp;

import com.velsaro.logs.annotation.LogRecord;
import com.velsaro.logs.annotation.operationType;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Service;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The host app of the tests. Each subpackage holds the one @EnableLogRecord class of a setting;
 * this package as a whole holds several.
 */
@SpringBootApplication
@RestController
public class TestApp {

    @Autowired
    private Inner inner;

    @LogRecord(title = "查询", operationType = operationType.SELECT)
    @GetMapping("/code")
    public Map<String, Object> code(@RequestParam String key, HttpServletRequest request, Model model) {
        // The key picks the map's only entry, so one endpoint can return code, resultCode or any
        // other key.
        return Map.of(key, 7);
    }

    /**
     * Sets only a title, leaving the operation type at its default.
     */
    @LogRecord(title = "xml")
    @GetMapping("/xml")
    public String xml() {
        return "<xml><a>1</a></xml>";
    }

    /**
     * Sets only an operation type, with no title.
     */
    @LogRecord(operationType = operationType.INSERT)
    @PostMapping("/void")
    public void none(@RequestParam int n, @RequestParam String s) {
    }

    @LogRecord(title = "删除", operationType = operationType.DELETE)
    @DeleteMapping("/fail")
    public void fail() {
        // A three-level cause chain, so the tests can check that only "inner" is logged.
        throw new IllegalStateException("outer", new RuntimeException("middle", new IllegalArgumentException("inner")));
    }

    @LogRecord(title = "outer")
    @GetMapping("/outer")
    public Map<String, Object> outer(@RequestParam int n) {
        // Passes n+1, so /outer?n=1 gives params 1 for the outer log and 2 for the inner, and both
        // get code 2.
        return inner.code(n + 1);
    }

    @Service
    public static class Inner {

        @LogRecord(title = "inner")
        public Map<String, Object> code(int n) {
            return Map.of("code", n);
        }
    }
}
