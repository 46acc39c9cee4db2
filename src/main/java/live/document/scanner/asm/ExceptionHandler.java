/*
 * Tracks one exception being built in a method body as a NONE, START, END state machine, and
 * collects message text only while it is started. start clears earlier text, so a new exception
 * discards an unfinished one. Caller and class name stay readable after stop, and callers read
 * them right after stopping.
 */
package live.document.scanner.asm;

import live.document.scanner.MethodObject;

public class ExceptionHandler {
    private MethodObject caller;
    private String exceptionClassName;

    private ExceptionState state = ExceptionState.NONE;
    private StringBuilder message = new StringBuilder();

    public void start(MethodObject caller, String exceptionName) {
        this.caller = caller;
        this.exceptionClassName = exceptionName;
        this.state = ExceptionState.START;
        message.setLength(0);
    }

    public void addMessage(String message) {
        if (this.state != ExceptionState.START) {
            return;
        }
        this.message.append(message);
    }

    public String stop() {
        this.state = ExceptionState.END;
        return this.message.toString();
    }

    public boolean isRunning() {
        return this.state == ExceptionState.START;
    }

    public String getExceptionClassName() {
        return exceptionClassName;
    }

    public MethodObject getCaller() {
        return caller;
    }

    enum ExceptionState {
        NONE,
        START,
        END
    }
}
