/*
 * Buffers a method's non-blank String constants as SQL fragments, in push order, until reset. A
 * leading "jdbi " prefix is cut, e.g. "jdbi select 1" becomes "select 1", and a fragment left
 * blank is dropped. getSqlList returns the live list, so callers copy it before calling reset.
 */
package live.document.scanner.asm;

import com.happy3w.java.ext.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SqlHandler {
    private StringBuilder value = new StringBuilder();

    private List<String> sqlList = new ArrayList<>();
    private static final String JDBI_HEAD = "jdbi ";

    public SqlHandler() {
    }

    public void push(String value) {
        if (StringUtils.hasText(value)) {
            String newValue = removeJbdi(value);
            if (StringUtils.hasText(newValue)) {
                sqlList.add(newValue);
            }
        }
    }

    protected String removeJbdi(String sql) {
        if (sql.startsWith(JDBI_HEAD)) {
            return sql.substring(JDBI_HEAD.length());
        }
        return sql;
    }

    public List<String> getSqlList() {
        return sqlList;
    }

    public void reset() {
        sqlList.clear();
        value.setLength(0);
    }

    public boolean isEmpty() {
        return sqlList.isEmpty();
    }
}
