package com.dorvovan.common;

/**
 * Fills "{}" placeholders in a log message with the arguments, in order. Placeholders without an
 * argument stay as they are; arguments without a placeholder are dropped.
 */
class LogFormatter {

    private LogFormatter() {
    }

    static String format(final String message, final Object... args) {
        if (message == null || args == null || args.length == 0) {
            return String.valueOf(message);
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int argIndex = 0;
        int pos;
        while (argIndex < args.length && (pos = message.indexOf("{}", start)) >= 0) {
            sb.append(message, start, pos).append(args[argIndex++]);
            start = pos + 2;
        }
        return sb.append(message.substring(start)).toString();
    }
}
