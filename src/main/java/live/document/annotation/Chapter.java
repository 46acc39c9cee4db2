package live.document.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Chapters a documented method belongs to, read by the scanner from class files.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Chapter {
    String[] value();
}
