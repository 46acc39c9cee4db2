package live.document.scanner.asm;

import com.happy3w.java.ext.StringUtils;

import java.util.ArrayList;
import java.util.List;

import live.document.scanner.EnumItem;

/**
 * Accumulates enum constants: the first literal after a commit becomes the name, and later ones
 * are joined into the value.
 */
public class EnumHandler {
    /**
     * Enum name, which will be used after visitLdcInsn push the enum name onto the stack
     */
    private String name = "";

    /**
     * Enum value, built from the constants pushed after the enum name
     */
    private StringBuilder value = new StringBuilder();

    private List<EnumItem> enumValues = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void appendValue(Object value) {
        // Values are joined with " | ", e.g. "a" then "b" gives "a | b".
        if (this.value.length() > 0) {
            this.value.append(" | ");
        }
        this.value.append(value.toString());
    }

    /**
     * Clears name and value so the next constant starts fresh.
     */
    public void commitEnumItem() {
        enumValues.add(new EnumItem(name, this.value.toString()));
        this.name = "";
        this.value.setLength(0);
    }

    public void addConstant(String value) {
        if (StringUtils.isEmpty(name)) {
            setName(value);
        } else {
            appendValue(value);
        }
    }

    public List<EnumItem> stop() {
        // Copies before reset, so the returned list survives the clear.
        List<EnumItem> resultValues = new ArrayList<>(enumValues);
        reset();
        return resultValues;
    }

    private void reset() {
        value.setLength(0);
        name = "";
        enumValues.clear();
    }
}
