/*
 * Call-graph leaf holding a raw SQL string as its code; it cannot be traversed, so getCallees
 * throws.
 */
package live.document.scanner;

import java.util.List;

public class CallSqlObject implements LogicObject {

    private final String sql;

    public CallSqlObject(String sql) {
        this.sql = sql;
    }

    @Override
    public String getCode() {
        return sql;
    }

    @Override
    public List<LogicObject> getCallees() {
        throw new UnsupportedOperationException("Logic Holder not support this method.");
    }

    public String getSql() {
        return sql;
    }
}
