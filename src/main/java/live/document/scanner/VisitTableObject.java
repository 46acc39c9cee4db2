/*
 * Call-graph leaf for access to one table with a statement kind. Unlike the other leaves, it
 * returns null rather than throwing from getCallees.
 */
package live.document.scanner;

import java.util.List;

public class VisitTableObject implements LogicObject {

    public static final String UNSUPPORTED_SQL_CALL_NAME = "UNSUPPORTED_SQL_CALL";
    /**
     * Shared marker entry under a fixed name, with Query as its operation.
     */
    public static final VisitTableObject UNSUPPORTED_SQL_CALL = new VisitTableObject(UNSUPPORTED_SQL_CALL_NAME, DbTableOperationEnum.Query);

    private final String tableName;
    private final DbTableOperationEnum operation;

    public VisitTableObject(String tableName, DbTableOperationEnum operation) {
        this.tableName = tableName;
        this.operation = operation;
    }

    @Override
    public String getCode() {
        return tableName;
    }

    @Override
    public List<LogicObject> getCallees() {
        return null;
    }


    public String getTableName() {
        return tableName;
    }

    public DbTableOperationEnum getOperation() {
        return operation;
    }

}
