/*
 * Operation kinds with the short codes that toString prints and fromValue parses back; an unknown
 * code gives null.
 */
package live.document.scanner;

import java.util.Objects;

public enum DbOperationTypeEnum {
    CALL("C"),
    READ("R"),
    WRITE("W"),
    READ_WRITE("RW");

    private String value;

    DbOperationTypeEnum(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }


    public static DbOperationTypeEnum fromValue(String value) {
        for(DbOperationTypeEnum v : DbOperationTypeEnum.values()) {
            if(Objects.equals(v.value, value)) {
                return v;
            }
        }
        return null;
    }
}
