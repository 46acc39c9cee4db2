/*
 * Holds one annotation found by the scanner: its fully qualified type name, the simple name
 * derived from it, and a map of named attribute values filled through add and read back by key.
 */
package live.document.scanner;

import java.util.HashMap;
import java.util.Map;

public class AnnotationObject {
    private final String className;
    private final String fullClassName;
    private Map<String,Object> values = new HashMap<>();

    public AnnotationObject(String fullClassName) {
        this.fullClassName = fullClassName;
        // Keeps the text after the last dot, so "a.b.Tag" gives "Tag"; with no dot, lastIndexOf
        // returns -1 and the whole name is kept.
        this.className = fullClassName.substring(fullClassName.lastIndexOf(".")+1);
    }

    public void add(String name,Object value){
        values.put(name,value);
    }

    public Object getValue(String key){
        return values.get(key);
    }

    public <T> T getValue(String key,T defaultValue){
        // getOrDefault returns the default only when the key is absent, so a key stored with null
        // yields null; the cast is unchecked, so a wrong T fails at the caller's assignment.
        return (T) values.getOrDefault(key,defaultValue);
    }

    public String getClassName() {
        return className;
    }

    public String getFullClassName() {
        return fullClassName;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
