package com.melsabex.assistant.base;

/**
 * Framework settings, set by the application at start.
 */
public class AssistantConfig {
    /**
     * Logs the framework's dispatch and transfer steps.
     */
    public static boolean debug;
}
