package live.document.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an exception class as a business rule exception; read by the scanner from class files.
 */
@Retention(RetentionPolicy.CLASS)
public @interface RuleException {
}
