package live.document.scanner;

import java.util.Objects;

/**
 * A field of a class. A field declared in a scanned class has its full definition; a field only
 * read or written by a method carries just its owner and name. Equality uses owner and name.
 */
public class FieldObject {
    private final String className;
    private final String name;
    private final boolean fullDefinition;
    private int access;
    private String signature;
    private Object value;

    public FieldObject(String className, int access, String name, String signature, Object value) {
        this.className = className;
        this.name = name;
        this.access = access;
        this.signature = signature;
        this.value = value;
        this.fullDefinition = true;
    }

    public FieldObject(String className, String name) {
        this.className = className;
        this.name = name;
        this.fullDefinition = false;
    }

    public String getClassName() {
        return className;
    }

    public boolean hasFullDefinition() {
        return fullDefinition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FieldObject that = (FieldObject) o;
        return className.equals(that.className) && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(className, name);
    }
}
