/*
 * Turns a CallGraph into Dot graphs at three levels of detail: packages, classes and methods. Each
 * view walks every class, each of its methods, and each MethodObject callee of that method,
 * turning each call into an edge between the caller's and callee's package, class or method name.
 * The package and class views register nodes before adding edges and drop calls that stay inside
 * one package or class. The method view keeps every call.
 */
package live.document.scanner;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class CallGraphView {

    private CallGraph callGraph;

    public CallGraphView(CallGraph callGraph) {
        this.callGraph = callGraph;
    }

    public Dot toPackageView() {
        Dot dot = new Dot("PackageDependencies");

        // Registering packages up front keeps a package whose classes make no cross-package calls
        // in the graph.
        dot.addNodes(getPackages());

        for (ClassObject classObject : callGraph.getClasses()) {
            for (MethodObject method : classObject.getMethods()) {
                for (MethodObject callee : method.calleeStream(MethodObject.class).collect(Collectors.toList())) {
                    // Wrap the callee's class name to resolve its package
                    ClassObject calleeObject = new ClassObject(callee.getClassName());
                    // Calls inside one package are skipped, so a call from a.b.X to a.b.Y adds no
                    // edge while a.b.X to a.c.Z adds a.b to a.c.
                    if (!classObject.getPackageName().equals(calleeObject.getPackageName())) {
                        dot.addConnection(classObject.getPackageName(), calleeObject.getPackageName());
                    }
                }
            }
        }

        return dot;
    }

    public Dot toClassView() {
        Dot dot = new Dot("ClassDependencies");

        // Every scanned class becomes a node, even one that calls nothing outside itself.
        dot.addNodes(callGraph.getClasses().stream().map(ClassObject::getClassName).collect(Collectors.toSet()));

        for (ClassObject classObject : callGraph.getClasses()) {
            for (MethodObject method : classObject.getMethods()) {
                for (MethodObject callee : method.calleeStream(MethodObject.class).collect(Collectors.toList())) {
                    // Calls within the same class, including recursion, add no edge.
                    if (!classObject.getClassName().equals(callee.getClassName())) {
                        dot.addConnection(classObject.getClassName(), callee.getClassName());
                    }
                }
            }
        }

        return dot;
    }

    /**
     * A set gives each package one entry no matter how many of its classes are scanned.
     */
    private Set<String> getPackages() {
        Set<String> packages = new HashSet<>();

        for (ClassObject classObject : this.callGraph.getClasses()) {
            packages.add(classObject.getPackageName());
        }

        return packages;
    }

    public Dot toMethodView() {
        Dot dot = new Dot("MethodCall");

        for (ClassObject aClass : callGraph.getClasses()) {
            for (MethodObject method : aClass.getMethods()) {
                // The node is added even when the method has no callees, so isolated methods still
                // show.
                dot.addNode(method.getFullName());
                for(MethodObject callee : method.calleeStream(MethodObject.class).collect(Collectors.toList())) {
                    // There is no self-check here, so a recursive method gets an edge to itself.
                    dot.addConnection(method.getFullName(), callee.getFullName());
                }
            }
        }

        return dot;
    }
}
