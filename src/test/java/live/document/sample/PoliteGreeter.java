/*
 * Sample implementation: greet has no annotations of its own, bye has its own and hides its
 * children, and describe overrides the super class.
 */
package live.document.sample;

import java.util.List;

import live.document.annotation.Chapter;
import live.document.annotation.Doc;
import live.document.annotation.HideChildren;

public class PoliteGreeter extends BaseGreeter implements Greeter {
    @Override
    public String greet(String name) {
        return format(name);
    }

    @Doc("Own goodbye")
    @Chapter("farewell")
    @HideChildren
    @Override
    public String bye() {
        // The lambda body becomes a separate lambda$bye$0 method, and the scanner inlines it into
        // bye.
        List.of("a").forEach(s -> audit());
        return "bye";
    }

    @Override
    public String describe() {
        return "polite";
    }
}
