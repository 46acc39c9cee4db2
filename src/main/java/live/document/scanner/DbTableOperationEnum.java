/*
 * SQL statement kinds with a one-letter code and a write flag; only Query is not a write.
 * fromValue returns null for an unknown code.
 */
package live.document.scanner;

import java.util.Objects;

public enum DbTableOperationEnum {

    Query("Q", false),
    Insert("I", true),
    Update("U", true),
    Delete("D", true);

    private String value;
    private boolean writeOperation;

    DbTableOperationEnum(String value, boolean writeOperation) {
        this.value = value;
        this.writeOperation = writeOperation;
    }

    @Override
    public String toString() {
        return value;
    }


    public static DbTableOperationEnum fromValue(String value) {
        for(DbTableOperationEnum v : DbTableOperationEnum.values()) {
            if(Objects.equals(v.value, value)) {
                return v;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    public boolean isWriteOperation() {
        return writeOperation;
    }
}
