/*
 * Integration tests that boot TestApp once per setting and drive its endpoints over HTTP.
 * spring.velsaro.packageName points at a subpackage, which picks the @EnableLogRecord class the
 * starter finds. start builds the app, and call sends a request with a fixed forwarded-for IP.
 * Rows land asynchronously, so the tests read the log table, or ManualOperator's static lists,
 * through await, which polls until a count is reached or ten seconds pass. Tests that read
 * sys_operator_log clear it first, so only the row from their own call is counted.
 */
package com.velsaro.logs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsaro.logs.entity.OperationLog;
import com.velsaro.logs.entity.OperatorBean;
import com.velsaro.logs.service.Broker;
import com.velsaro.testapp.TestApp;
import com.velsaro.testapp.manual.ManualOperator;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Each test starts its own app and closes it before the next, since all apps in this JVM share
 * Broker's static queue.
 */
class LogRecordTest {

    @Test
    void startupDecidesLogging() throws Exception {
        // Profiled asks for the TEST profile, so activating test here turns logging on.
        try (ConfigurableApplicationContext app = start("com.velsaro.testapp.profiled", "spring.profiles.active=test")) {
            assertTrue(app.getBean(OperatorBean.class).isEnableLogRecords());
        }
        // A profile that doesn't match, several annotated classes (any one of them alone would
        // turn logging on), and none.
        for (String packageName : List.of("com.velsaro.testapp.profiled", "com.velsaro.testapp", "com.velsaro.nothing")) {
            // Only the profiled package gets dev, which fails its TEST setting. The other two get
            // test, so the profile is not what keeps them off.
            String profile = packageName.endsWith("profiled") ? "dev" : "test";
            try (ConfigurableApplicationContext app = start(packageName, "spring.profiles.active=" + profile)) {
                assertFalse(app.getBean(OperatorBean.class).isEnableLogRecords(), packageName);
                JdbcTemplate jdbc = app.getBean(JdbcTemplate.class);
                jdbc.update("delete from sys_operator_log");
                // With logging off this call must leave no row. The two-second sleep gives an
                // asynchronous writer time to show a row that was wrongly queued.
                call(app, HttpMethod.GET, "/code?key=code");
                Thread.sleep(2000);
                assertEquals(0, jdbc.queryForList("select * from sys_operator_log").size());
            }
        }
    }

    @Test
    void successfulCallLandsInNamedTable() {
        // A new name each run means the table cannot already exist, so a row in it shows the
        // starter created the table from tableName.
        String table = "named_log_" + System.nanoTime();
        try (ConfigurableApplicationContext app = start("com.velsaro.testapp.auto", "spring.velsaro.logs.tableName=" + table)) {
            JdbcTemplate jdbc = app.getBean(JdbcTemplate.class);
            assertEquals(200, call(app, HttpMethod.GET, "/code?key=code"));
            // The table is dropped before the asserts, so a failed assert does not leave it
            // behind.
            Map<String, Object> row = await(() -> jdbc.queryForList("select * from " + table), 1).get(0);
            jdbc.execute("drop table " + table);
            // AutoOperator inherits ManualOperator's fixed user: id 7, account alice, name Alice.
            assertEquals("7 alice Alice", row.get("operation_id") + " " + row.get("operation_account") + " " + row.get("operation_name"));
            // operation_ip comes from the X-Forwarded-For header set in call. remote_addr is the
            // server's loopback address, in IPv4 or IPv6 form.
            assertEquals("10.1.2.3", row.get("operation_ip"));
            assertTrue(row.get("remote_addr").toString().matches("127\\.0\\.0\\.1|0:0:0:0:0:0:0:1"));
            // Each argument is written as JSON, so the String "code" keeps its quotes.
            assertEquals("/code GET \"code\"", row.get("request_url") + " " + row.get("request_method") + " " + row.get("request_params"));
            // request_class is the class name plus "." plus the method name. operation_msg is the
            // title, and operation_type is the enum name.
            assertEquals(TestApp.class.getName() + ".code 查询 SELECT", row.get("request_class") + " " + row.get("operation_msg") + " " + row.get("operation_type"));
            // The returned map's code entry, 7, becomes request_code.
            assertEquals("{\"code\":7} 7", row.get("request_result") + " " + row.get("request_code"));
            assertTrue((Long) row.get("operation_time") >= 0);
            assertTrue(row.get("operation_date") != null && row.get("create_date") != null);
        }
    }

    @Test
    void failingCallLandsWithInnermostCause() {
        // No tableName is given, so the row goes to sys_operator_log.
        try (ConfigurableApplicationContext app = start("com.velsaro.testapp.auto")) {
            JdbcTemplate jdbc = app.getBean(JdbcTemplate.class);
            jdbc.update("delete from sys_operator_log");
            // TestRestTemplate returns error statuses instead of throwing, so the 500 can be
            // checked here.
            assertEquals(500, call(app, HttpMethod.DELETE, "/fail"));
            Map<String, Object> row = await(() -> jdbc.queryForList("select * from sys_operator_log"), 1).get(0);
            // Only the innermost cause's message "inner" is kept; "outer" and "middle" are
            // skipped.
            assertEquals("{\"code\":500,\"msg\":\"inner\"} 500 DELETE", row.get("request_result") + " " + row.get("request_code") + " " + row.get("operation_type"));
        }
    }

    @Test
    void missingOrLackingOperatorIsRecordedAsUnknown() {
        // anonymous names no operator, and lacking names String, which has none of the operator
        // methods. Both fall back to 未知 for id, account and name.
        for (String packageName : List.of("com.velsaro.testapp.anonymous", "com.velsaro.testapp.lacking")) {
            try (ConfigurableApplicationContext app = start(packageName)) {
                JdbcTemplate jdbc = app.getBean(JdbcTemplate.class);
                jdbc.update("delete from sys_operator_log");
                call(app, HttpMethod.GET, "/code?key=code");
                Map<String, Object> row = await(() -> jdbc.queryForList("select * from sys_operator_log"), 1).get(0);
                assertEquals("未知 未知 未知", row.get("operation_id") + " " + row.get("operation_account") + " " + row.get("operation_name"), packageName);
            }
        }
    }

    @Test
    void manualModeHandsDdlAndBatchesToOperator() {
        // The lists are static, so they keep entries from earlier apps in this JVM until cleared.
        ManualOperator.SQLS.clear();
        ManualOperator.SAVED.clear();
        String table = "manual_log_" + System.nanoTime();
        try (ConfigurableApplicationContext app = start("com.velsaro.testapp.manual", "spring.velsaro.logs.tableName=" + table)) {
            // In MANUAL mode the starter passes the DDL to createSql once at startup and does not
            // run it.
            assertEquals(1, ManualOperator.SQLS.size());
            assertTrue(ManualOperator.SQLS.get(0).startsWith("create table if not exists " + table + " "));
            call(app, HttpMethod.GET, "/code?key=code");
            assertEquals("alice", await(() -> ManualOperator.SAVED, 1).get(0).getOperationAccount());
            // A count of zero shows the table was never created in the database.
            assertEquals(0, app.getBean(JdbcTemplate.class).queryForObject(
                    "select count(*) from information_schema.tables where table_name = ?", Integer.class, table));
        }
    }

    @Test
    void requestCodeResultAndParamsRules() {
        // Only SAVED is cleared, because this test never reads SQLS.
        ManualOperator.SAVED.clear();
        try (ConfigurableApplicationContext app = start("com.velsaro.testapp.manual")) {
            for (String key : List.of("resultCode", "code", "other")) {
                call(app, HttpMethod.GET, "/code?key=" + key);
            }
            call(app, HttpMethod.GET, "/xml");
            call(app, HttpMethod.POST, "/void?n=5&s=a");
            call(app, HttpMethod.GET, "/outer?n=1");
            // Seven logs are expected: three from /code, one each from /xml and /void, and both
            // the outer and inner logs of /outer. toMap fails on a repeated key, so every call
            // here must have distinct params.
            Map<String, OperationLog> byParams = await(() -> ManualOperator.SAVED, 7).stream()
                    .collect(Collectors.toMap(OperationLog::getRequestParams, Function.identity()));
            // The request and Model arguments of /code are left out of the params.
            assertEquals("7", byParams.get("\"resultCode\"").getRequestCode());
            // A map's resultCode entry and its code entry both give request code 7. A map with
            // neither gives "void", the same as a void method.
            assertEquals("7", byParams.get("\"code\"").getRequestCode());
            assertEquals("void", byParams.get("\"other\"").getRequestCode());
            // A String result is stored as-is with code 200, and a method with no arguments has
            // empty params.
            assertEquals("<xml><a>1</a></xml> 200", byParams.get("").getRequestResult() + " " + byParams.get("").getRequestCode());
            // Params are the JSON form of each argument joined by spaces, here 5 and "a". A void
            // method's result reads null.
            assertEquals("null void", byParams.get("5 \"a\"").getRequestResult() + " " + byParams.get("5 \"a\"").getRequestCode());
            // An annotated call nested in another is logged, and so is the outer call.
            assertEquals("outer 2 inner 2", byParams.get("1").getOperationMsg() + " " + byParams.get("1").getRequestCode()
                    + " " + byParams.get("2").getOperationMsg() + " " + byParams.get("2").getRequestCode());
        }
    }

    @Test
    void brokerHoldsAtMostHundredMessages() {
        // Five messages go past the cap, and no app is running here to drain the queue.
        for (int i = 0; i < 105; i++) {
            Broker.produce("{}");
        }
        assertEquals(100, Broker.consume().size());
    }

    private static ConfigurableApplicationContext start(String packageName, String... properties) {
        // packageName picks the @EnableLogRecord class. Extra properties, such as a profile or
        // tableName, are added after it.
        return new SpringApplicationBuilder(TestApp.class).properties("spring.velsaro.packageName=" + packageName).properties(properties).run();
    }

    private static int call(ConfigurableApplicationContext app, HttpMethod method, String path) {
        HttpHeaders headers = new HttpHeaders();
        // A fixed client IP, which the tests expect to see in operation_ip.
        headers.set("X-Forwarded-For", "10.1.2.3");
        // local.server.port holds the port the embedded server actually bound.
        String url = "http://localhost:" + app.getEnvironment().getProperty("local.server.port") + path;
        return new TestRestTemplate().exchange(url, method, new HttpEntity<>(headers), String.class).getStatusCodeValue();
    }

    private static <T extends Collection<?>> T await(Supplier<T> found, int count) {
        // Ten-second deadline, which covers asynchronous writes.
        long end = System.currentTimeMillis() + 10000;
        T result = found.get();
        while (result.size() < count && System.currentTimeMillis() < end) {
            // Waits 50 ms between reads.
            LockSupport.parkNanos(50_000_000);
            result = found.get();
        }
        // The count must match exactly, so extra items fail too, for example a second row from
        // another call.
        assertEquals(count, result.size());
        return result;
    }
}
