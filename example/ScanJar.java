import live.document.scanner.CallGraph;
import live.document.scanner.CallGraphView;
import live.document.scanner.asm.JavaScanner;

/**
 * Example: scans the jar named on the command line and prints its package, class and method
 * views as Graphviz dot.
 */
public class ScanJar {
    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: ScanJar <jar file>");
            System.exit(1);
        }
        CallGraph graph = new JavaScanner().scanJar(args[0]);
        CallGraphView view = new CallGraphView(graph);
        System.out.println(view.toPackageView());
        System.out.println(view.toClassView());
        System.out.println(view.toMethodView());
    }
}
