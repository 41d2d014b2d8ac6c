/*
 * Supplies a value of type T on demand; the nested Default returns one fixed value and, when FINE
 * logging is on, logs a fixed fallback message on each call.
 */
package com.velsaro.logs.interfaces;

import java.util.logging.Level;
import java.util.logging.Logger;

public interface OperatorBackFactory<T> {

    public T getValue();

    static final class Default<T> implements OperatorBackFactory<T> {
        final Logger logger;
        final T constant;

        public Default(T constant) {
            this(constant, Logger.getLogger(Default.class.getName()));
        }

        /**
         * Package-private so a logger can be injected; the public constructor uses one named after
         * this class.
         */
        Default(T constant, Logger logger) {
            this.constant = constant;
            this.logger = logger;
        }

        @Override
        public T getValue() {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "fallback due to");
            }
            return constant;
        }

        @Override
        public String toString() {
            return constant.toString();
        }
    }
}
