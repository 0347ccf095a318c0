// Stand-in for the maker's logging library (com.zalberio.midev.logging): hands on to java.util.logging.
package com.zalberio.midev.logging;

public final class Logger
{
    private final java.util.logging.Logger m_logger;

    Logger(java.util.logging.Logger logger)
    {
        m_logger = logger;
    }

    public void debug(String message)
    {
        m_logger.fine(message);
    }

    public void error(String message)
    {
        m_logger.severe(message);
    }
}
