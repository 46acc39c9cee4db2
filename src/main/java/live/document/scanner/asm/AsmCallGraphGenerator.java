/*
 * Plugs the ASM-based scanner into the CallGraphGenerator contract: each analyse call builds a
 * fresh JavaScanner with the shared config and scans the given class files.
 */
package live.document.scanner.asm;

import java.util.stream.Stream;

import live.document.scanner.CallGraph;
import live.document.scanner.CallGraphGenerator;

public class AsmCallGraphGenerator extends CallGraphGenerator {
    public AsmCallGraphGenerator(VisitConfig visitConfig) {
        super(visitConfig);
    }

    @Override
    public CallGraph analyse(Stream<ParseClassTask> tasks) {
        return new JavaScanner(visitConfig)
                .scanClassFiles(tasks);
    }
}
