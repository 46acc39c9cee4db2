/*
 * Base for call-graph builders: subclasses turn a stream of class-parsing tasks into a CallGraph,
 * using the shared visit configuration.
 */
package live.document.scanner;

import java.util.stream.Stream;

import live.document.scanner.asm.ParseClassTask;
import live.document.scanner.asm.VisitConfig;

public abstract class CallGraphGenerator {

    protected final VisitConfig visitConfig;

    protected CallGraphGenerator(VisitConfig visitConfig) {
        this.visitConfig = visitConfig;
    }

    public abstract CallGraph analyse(Stream<ParseClassTask> parseClassTasks);

    public VisitConfig getVisitConfig() {
        return visitConfig;
    }
}
