/*
 * One database access by a program element: an object name, its kind, and whether it is read,
 * written, both, or called.
 */
package live.document.scanner;

import java.util.Collection;

public class DbOperation {

    private String name;
    private DbObjectTypeEnum objectType;
    private DbOperationTypeEnum operationType;

    public DbOperation(String name, DbObjectTypeEnum objectType, DbOperationTypeEnum operationType) {
        this.name = name;
        this.objectType = objectType;
        this.operationType = operationType;
    }

    /**
     * Returns null for an empty collection. Otherwise, it returns the first element itself,
     * mutated in place. Later operations are folded in only when that first one is a table, and
     * their names are not checked. Example: READ then WRITE yields the first object with
     * READ_WRITE.
     */
    public static DbOperation mergeDbOperation(Collection<DbOperation> operations) {
        DbOperation dbOperation = null;
        for(DbOperation op : operations) {
            if(dbOperation == null) {
                dbOperation = op;
            }
            else if(dbOperation.getObjectType() == DbObjectTypeEnum.TABLE) {
                dbOperation.combineTableOperation(op.getOperationType());
            }
        }
        return dbOperation;
    }

    public String getName() {
        return name;
    }

    public DbObjectTypeEnum getObjectType() {
        return objectType;
    }

    public DbOperationTypeEnum getOperationType() {
        return operationType;
    }

    /**
     * Only a READ and WRITE mix changes the type, to READ_WRITE. READ_WRITE, CALL and same-type
     * input leave it as is. The field changed here is used by equals and hashCode.
     */
    public void combineTableOperation(DbOperationTypeEnum operationType) {
        if((this.operationType == DbOperationTypeEnum.READ && operationType == DbOperationTypeEnum.WRITE)
            || (this.operationType == DbOperationTypeEnum.WRITE && operationType == DbOperationTypeEnum.READ)) {
            this.operationType = DbOperationTypeEnum.READ_WRITE;
        }
    }

    @Override
    public String toString() {
        return name + " [" + operationType.toString() + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DbOperation that = (DbOperation) o;

        if (!name.equals(that.name)) return false;
        if (objectType != that.objectType) return false;
        return operationType == that.operationType;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + objectType.hashCode();
        result = 31 * result + operationType.hashCode();
        return result;
    }
}
