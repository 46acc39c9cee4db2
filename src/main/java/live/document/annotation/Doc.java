package live.document.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Document text of a method, read by the scanner from class files.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Doc {
    String value();
}
