/*
 * Common type for call-graph entries, such as methods, SQL, procedure calls and table visits, each
 * with identifying code text.
 */
package live.document.scanner;

import java.util.List;

public interface LogicObject {

    String getCode();

    List<LogicObject> getCallees();
}
