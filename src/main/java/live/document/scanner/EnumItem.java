package live.document.scanner;

/**
 * One enum constant: its name and the literal text given to its constructor.
 */
public class EnumItem {
    private final String name;
    private final String value;

    public EnumItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
