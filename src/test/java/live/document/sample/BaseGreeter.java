/*
 * Sample super class: describe calls audit, and a sub class overrides describe.
 */
package live.document.sample;

public class BaseGreeter {
    protected String format(String name) {
        return name.trim();
    }

    protected void audit() {
    }

    public String describe() {
        audit();
        return "base";
    }
}
