/*
 * Starts the example Spring Boot app, and @EnableLogRecord names RequestOperator as the source of
 * each log's operator.
 */
package com.velsaro.example;

import com.velsaro.logs.annotation.EnableLogRecord;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@EnableLogRecord(operator = RequestOperator.class)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
