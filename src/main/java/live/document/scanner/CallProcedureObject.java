/*
 * Call-graph leaf recording a stored procedure call by name with its parameter strings. It has no
 * callees, so getCallees throws, and traversals must check the type before descending.
 */
package live.document.scanner;

import java.util.List;

public class CallProcedureObject implements LogicObject {

    private String procedure;
    private final List<String> params;

    public CallProcedureObject(String procedure, List<String> params) {
        this.procedure = procedure;
        this.params = params;
    }

    @Override
    public String getCode() {
        return procedure;
    }

    @Override
    public List<LogicObject> getCallees() {
        throw new UnsupportedOperationException("Holder for procedure. not support this method");
    }

    public String getProcedure() {
        return procedure;
    }

    public List<String> getParams() {
        return params;
    }

    /**
     * This is the only mutable field; getCode follows any rename.
     */
    public void setProcedure(String procedure) {
        this.procedure = procedure;
    }

}
