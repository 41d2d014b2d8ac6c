/*
 * Spring component that, at startup, reads the log table name and makes sure the table exists,
 * then every 100 ms drains Broker's queue and writes the batch. In AUTO mode both steps go through
 * JdbcTemplate; in MANUAL mode they invoke methods held in OperatorBean on its operator object.
 * init must run first, since it sets tableName, which the insert reads.
 */
package com.velsaro.logs.service;

import cn.velsaro.tool.core.util.IdUtil;

import com.velsaro.core.core.SpringContextHolder;
import com.velsaro.logs.annotation.RecordType;
import com.velsaro.logs.entity.OperationLog;
import com.velsaro.logs.entity.OperatorBean;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.annotation.PostConstruct;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableAsync
@EnableScheduling
public class BrokerServer {

	/**
	 * Supplies the record mode and, for manual mode, the object and methods invoked reflectively.
	 */
	@Autowired
	private OperatorBean operatorBean;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Set once in init; the INSERT uses it, so it always names the table that init created.
	 */
	private String tableName;

	@PostConstruct
	@SneakyThrows
	public void init() {
		Environment environment = SpringContextHolder.getBean(Environment.class);

		// With the property absent the table is sys_operator_log.
		tableName = Optional.ofNullable(environment.getProperty("spring.velsaro.logs.tableName")).orElse("sys_operator_log");

		// MySQL DDL with the table name formatted in; "if not exists" makes the statement harmless
		// on restarts, and its columns match the INSERT's column list.
		String sql = String.format("create table if not exists %s (  `log_id` bigint(20) NOT NULL COMMENT '日志主键id',\n" + "  `operation_id` varchar(25) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NULL DEFAULT NULL COMMENT '操作人id',\n"
				+ "  `operation_account` varchar(50) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NULL DEFAULT NULL COMMENT '操作人账号',\n" + "  `operation_name` varchar(50) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NULL DEFAULT NULL COMMENT '操作人名称',\n"
				+ "  `operation_ip` varchar(20) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NULL DEFAULT NULL COMMENT '操作人ip',\n" + "  `operation_date` datetime(0) NULL DEFAULT NULL COMMENT '操作时间',\n"
				+ "  `request_url` varchar(100) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NULL DEFAULT NULL COMMENT '请求地址',\n"
				+ "  `request_method` varchar(20) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NULL DEFAULT NULL COMMENT '请求方式',\n"
				+ "  `request_params` longtext CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NULL COMMENT '请求参数',\n"
				+ "  `remote_addr` varchar(20) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NULL DEFAULT NULL COMMENT '服务器ip',\n"
				+ "  `request_class` varchar(100) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NULL DEFAULT NULL COMMENT '请求类方法',\n"
				+ "  `operation_msg` varchar(150) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NULL DEFAULT NULL COMMENT '操作描述',\n"
				+ "  `operation_type` varchar(10) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NULL DEFAULT NULL COMMENT '操作类型',\n"
				+ "  `operation_time` bigint(20) NULL DEFAULT NULL COMMENT '执行时间',\n"
				+ "  `request_result` longtext CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NULL COMMENT '返回结果',\n"
				+ "  `request_code` int(5) NULL DEFAULT NULL COMMENT '返回编码',\n" + "  `create_date` datetime(0) NULL DEFAULT NULL COMMENT '创建时间',\n"
				+ "  PRIMARY KEY (`log_id`) USING BTREE) ENGINE = InnoDB CHARACTER SET = utf8mb4 COLLATE = utf8mb4_general_ci ROW_FORMAT = Dynamic", tableName);

		// 如果是手动模式
		if (operatorBean.getRecordType() == RecordType.MANUAL) {
			// The whole DDL string goes to the operator's create method; any reflective or thrown
			// exception is rethrown by @SneakyThrows and fails bean initialisation.
			operatorBean.getCreateSqlMethod().invoke(operatorBean.getOperator(), sql);
		}

		// 如果是自动模式，日志以默认配置存入数据库
		if (operatorBean.getRecordType() == RecordType.AUTO) {
			// With a record type that is neither MANUAL nor AUTO, no table is created here.
			jdbcTemplate.execute(sql);
		}

	}

	@Scheduled(fixedRate = 100L)
	@Async
	public void consumeMessage() {
		try {
			final List<OperationLog> operationLogList =  Broker.consume();
			// An empty drain writes nothing and skips both modes.
			if (operationLogList.size() == 0){
				return;
			}

			// 如果是自动模式，日志以默认配置存入数据库
			if (operatorBean.getRecordType() == RecordType.AUTO) {
				// Seventeen placeholders in column order; each row gets a fresh log_id here rather
				// than one from the OperationLog.
				jdbcTemplate.batchUpdate("INSERT INTO `" + tableName + "` (`log_id`, `operation_id`, `operation_account`, `operation_name`, `operation_ip`, `operation_date`, `request_url`, `request_method`, `request_params`, `remote_addr`, `request_class`, `operation_msg`, `operation_type`, `operation_time`, `request_result`, `request_code`, `create_date`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new BatchPreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps, int i) throws SQLException {
						ps.setLong(1, IdUtil.nextUniqueGenerateId());
						ps.setString(2, operationLogList.get(i).getOperationId());
						ps.setString(3, operationLogList.get(i).getOperationAccount());
						ps.setString(4, operationLogList.get(i).getOperationName());
						ps.setString(5, operationLogList.get(i).getOperationIp());
						// Reads the stored date-time in the JVM default zone and turns it into
						// epoch milliseconds; a null date throws and aborts the whole batch.
						ps.setTimestamp(6, new Timestamp(Date.from(operationLogList.get(i).getOperationDate().atZone(ZoneId.systemDefault()).toInstant()).getTime()));
						ps.setString(7, operationLogList.get(i).getRequestUrl());
						ps.setString(8, operationLogList.get(i).getRequestMethod());
						ps.setString(9, operationLogList.get(i).getRequestParams());
						ps.setString(10, operationLogList.get(i).getRemoteAddr());
						ps.setString(11, operationLogList.get(i).getRequestClass());
						ps.setString(12, operationLogList.get(i).getOperationMsg());
						ps.setString(13, operationLogList.get(i).getOperationType());
						ps.setLong(14, operationLogList.get(i).getOperationTime());
						ps.setString(15, operationLogList.get(i).getRequestResult());
						ps.setString(16, operationLogList.get(i).getRequestCode());
						ps.setTimestamp(17, new Timestamp(Date.from(operationLogList.get(i).getCreateDate().atZone(ZoneId.systemDefault()).toInstant()).getTime()));
					}

					@Override
					public int getBatchSize() {
						// JdbcTemplate calls setValues for i from 0 to size minus 1, one row per
						// drained log.
						return operationLogList.size();
					}
				});
			}

			// 如果是手动模式
			if (operatorBean.getRecordType() == RecordType.MANUAL) {
				// The whole drained list goes to the operator's batch-save method in one call.
				operatorBean.getSaveBatchMethod().invoke(operatorBean.getOperator(), operationLogList);
			}
		}catch (Exception e){
			// Any failure in either mode is printed to stderr; the drained logs are not put back
			// on the queue or retried.
			e.printStackTrace();
		}

	}

}
