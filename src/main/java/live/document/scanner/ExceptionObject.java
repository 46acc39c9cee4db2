package live.document.scanner;

/**
 * An exception a method creates, with the message text found on the line that creates it.
 * CallGraph.updateLink marks it as a rule exception when its class carries RuleException.
 */
public class ExceptionObject {
    private final MethodObject caller;
    private final String exceptionClassName;
    private final String message;
    private boolean ruleException;

    public ExceptionObject(MethodObject caller, String exceptionClassName, String message) {
        this.caller = caller;
        this.exceptionClassName = exceptionClassName;
        this.message = message;
    }

    public String getExceptionClassName() {
        return exceptionClassName;
    }

    public String getMessage() {
        return message;
    }

    public boolean isExceptionRule() {
        return ruleException;
    }

    public void setRuleException(boolean ruleException) {
        this.ruleException = ruleException;
    }
}
