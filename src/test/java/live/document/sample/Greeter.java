/*
 * Sample interface whose Doc and Chapter texts pass to an implementing method that has none of its
 * own.
 */
package live.document.sample;

import live.document.annotation.Chapter;
import live.document.annotation.Doc;

public interface Greeter {
    @Doc("Greets a person")
    @Chapter({"welcome", "people"})
    String greet(String name);

    @Doc("Says goodbye")
    @Chapter("welcome")
    String bye();
}
