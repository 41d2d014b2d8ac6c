/*
 * Builds the OperatorBean the logging aspect reads, from the single EnableLogRecord class found
 * under the configured package. Defaults are AUTO record mode with logging disabled. An operator
 * class, if given, has its three methods resolved by reflection and is instantiated, and logging
 * is switched on when the active profile matches. It depends on springContextHolder so
 * CoreProperties can be fetched statically during bean creation.
 */
package com.velsaro.logs.autoconfigure;

import cn.velsaro.tool.core.util.ClassUtil;

import com.velsaro.core.config.CoreProperties;
import com.velsaro.core.core.SpringContextHolder;
import com.velsaro.core.secondary.SystemInfo;
import com.velsaro.logs.annotation.EnableLogRecord;
import com.velsaro.logs.annotation.ProfilesType;
import com.velsaro.logs.annotation.RecordType;
import com.velsaro.logs.entity.OperatorBean;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.DependsOn;

/**
 * spring启动后放入Spring容器中
 *
 */
@ComponentScan(basePackages = "com.velsaro.logs")
public class LogsAutoConfiguration<T> {
    private static final Logger log = LoggerFactory.getLogger(LogsAutoConfiguration.class);
    /**
     * Equals void.class.getName(), the annotation's default, meaning no operator class was given.
     */
    private String nameKey = "void";
    /**
     * Public method names resolved on the operator class; createSql takes a String and saveBatch a
     * List.
     */
    private String getOperatorUserInfoFunctionName="getOperatorUserInfo";
    private String createSqlFunctionName = "createSql";
    private String saveBatchFunctionName = "saveBatch";

    @Bean
    @DependsOn("springContextHolder")
    public OperatorBean operatorBean(){
        OperatorBean operatorBean = new OperatorBean<>();
        operatorBean.setRecordType(RecordType.AUTO);

        CoreProperties coreProperties = SpringContextHolder.getBean(CoreProperties.class);
        /**
         * 扫描使用注解{@link com.velsaro.logs.annotation.EnableLogRecord} 的类
         */
        Set<Class<?>> set = ClassUtil.scanPackageByAnnotation(coreProperties.getPackageName(), EnableLogRecord.class);
        // Zero or several annotated classes leave the defaults, so logging stays disabled.
        if(set.size() == 1) {
            Class<?> aClass = set.iterator().next();
            EnableLogRecord enableLogRecord = aClass.getAnnotation(EnableLogRecord.class);
            ProfilesType[] profilesTypes = enableLogRecord.profiles();
            String profiles = Arrays.stream(profilesTypes)
                    .map(profilesType -> profilesType.name())
                    .collect(Collectors.joining(","));

            if (!enableLogRecord.operator().getName().equals(nameKey)) {
                operatorBean.setRecordType(enableLogRecord.recordType());
                operatorBean.setOperatorClass(enableLogRecord.operator());
                // The instance is created last, so a missing method or a failed construction
                // leaves operator null and the aspect records no user info, while methods resolved
                // earlier stay set.
                try {
                    operatorBean.setGetOperatorUserInfoMethod(operatorBean.getOperatorClass().getMethod(getOperatorUserInfoFunctionName));
                    operatorBean.setCreateSqlMethod(operatorBean.getOperatorClass().getMethod(createSqlFunctionName,String.class));
                    operatorBean.setSaveBatchMethod(operatorBean.getOperatorClass().getMethod(saveBatchFunctionName,List.class));
                    operatorBean.setOperator(operatorBean.getOperatorClass().newInstance());
                } catch (NoSuchMethodException e) {
                    log.warn("@EnableLogRecord not set operator, Operator information will be empty by default, If necessary, please implements OperatorUserFactory<OperatorUserInfo>");
                } catch (IllegalAccessException | InstantiationException e) {
                    log.warn("@EnableLogRecord {} init fail", operatorBean.getOperatorClass().getName());
                }

            }
            // Substring check on the joined names against the uppercased active profile, e.g.
            // profiles DEVELOP,TEST with active test enables logging; ALL alone enables it in
            // every environment.
            if (profiles.contains(SystemInfo.getActive().toUpperCase()) || profiles.equals(ProfilesType.ALL.name())) {
                operatorBean.setEnableLogRecords(true);
            }
        }

        return operatorBean;
    }


}
