package live.document.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a business definition; the scanner keeps it among the accepted annotations.
 */
@Retention(RetentionPolicy.CLASS)
public @interface BusinessDefinition {
}
