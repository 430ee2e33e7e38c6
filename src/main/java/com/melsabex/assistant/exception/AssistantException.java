package com.melsabex.assistant.exception;

/**
 * A failure of the project's data layer.
 */
public class AssistantException extends Exception {
    public AssistantException(String message) {
        super(message);
    }

    public AssistantException(Throwable cause) {
        super(cause);
    }
}
