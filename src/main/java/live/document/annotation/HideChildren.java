package live.document.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a documented method whose callees are not shown; read by the scanner from class files.
 */
@Retention(RetentionPolicy.CLASS)
public @interface HideChildren {
}
