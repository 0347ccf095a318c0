// Stand-in for the maker's logging library (com.zalberio.midev.logging): hands on to java.util.logging.
package com.zalberio.midev.logging;

public final class LoggerFactory
{
    private LoggerFactory()
    {
    }

    public static Logger getLogger(Class<?> clazz)
    {
        return new Logger(java.util.logging.Logger.getLogger(clazz.getName()));
    }
}
