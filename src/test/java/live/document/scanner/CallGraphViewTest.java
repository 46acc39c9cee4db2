/*
 * Renders a default-settings scan of the samples as the three Graphviz dot views and checks chosen
 * lines. It checks node lines, tab-indented edges between quoted full names, and the absence of
 * self edges for packages and classes.
 */
package live.document.scanner;

import static live.document.scanner.Samples.PACKAGE;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import live.document.scanner.asm.VisitConfig;

import org.junit.jupiter.api.Test;

class CallGraphViewTest {

    @Test
    void viewsShowPackageClassAndMethodEdges() throws IOException {
        CallGraphView view = new CallGraphView(Samples.scan(VisitConfig.builder().build().normalize()));

        String packages = view.toPackageView().toString();
        assertTrue(packages.startsWith("digraph PackageDependencies {"));
        // The expected node line starts with a space and has no arrow.
        assertTrue(packages.contains(" \"live.document.sample.db\";"));
        assertTrue(packages.contains("\t\"live.document.sample\" -> \"live.document.sample.db\";"));
        // Calls inside one package give no edge from that package to itself.
        assertFalse(packages.contains("\"live.document.sample\" -> \"live.document.sample\""));

        // BaseGreeter.describe calls BaseGreeter.audit: an edge between methods, none between classes.
        String classes = view.toClassView().toString();
        assertTrue(classes.contains(edge("OrderService", "db.Db")));
        assertFalse(classes.contains(edge("BaseGreeter", "BaseGreeter")));
        String methods = view.toMethodView().toString();
        assertTrue(methods.contains(edge("BaseGreeter.describe", "BaseGreeter.audit")));
        assertTrue(methods.contains(edge("OrderService.load", "db.Db.execute")));
        assertTrue(methods.endsWith("}"));
    }

    /**
     * Builds an expected edge line: a tab, two quoted full names joined by an arrow, and a
     * semicolon. For example, edge("OrderService", "db.Db") gives a tab followed by
     * "live.document.sample.OrderService" -> "live.document.sample.db.Db";.
     */
    private static String edge(String from, String to) {
        return "\t\"" + PACKAGE + from + "\" -> \"" + PACKAGE + to + "\";";
    }
}
