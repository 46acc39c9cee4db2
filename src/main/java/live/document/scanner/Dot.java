/*
 * Builds the text of a Graphviz DOT digraph from node names and caller-to-callee edges. Both are
 * kept in hash sets, so duplicates collapse and output order is not stable between runs.
 */
package live.document.scanner;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Dot 图
 */
public class Dot {
    /**
     * Written unquoted after "digraph", so it must already be a valid DOT identifier.
     */
    private String name;

    private Set<String> nodes = new HashSet<>();
    private Set<DotConnection> connections = new HashSet<>();

    public Dot(String name) {
        this.name = name;
    }

    public void addNodes(Set<String> nodes) {
        this.nodes.addAll(nodes);
    }

    public void addNode(String node) {
        this.nodes.add(node);
    }

    /**
     * Adding an edge does not add its ends to nodes; DOT still draws unlisted ends as implicit
     * nodes.
     */
    public void addConnection(String caller, String callee) {
        this.connections.add(new DotConnection(caller, callee));
    }

    @Override
    public String toString() {
        // Output shape: digraph g { "a"; "b"; then a blank line, one tab-indented edge line per
        // connection such as "a" -> "b";, and a closing brace.
        StringBuilder sb = new StringBuilder();

        sb.append(String.format("digraph %s {%n", name));

        for (String node : nodes) {
            sb.append(String.format(" \"%s\";", node));
        }
        sb.append("\n");
        sb.append("\n");
        for (DotConnection connection : connections) {
            sb.append(String.format("\t\"%s\" -> \"%s\";%n", connection.caller, connection.callee));
        }

        return sb.toString() + "}";
    }

    /**
     * Value type, so equal caller/callee pairs collapse into one edge in the set.
     */
    private static class DotConnection {
        String caller;
        String callee;

        public DotConnection(String caller, String callee) {
            this.caller = caller;
            this.callee = callee;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DotConnection that = (DotConnection) o;
            return caller.equals(that.caller) && callee.equals(that.callee);
        }

        @Override
        public int hashCode() {
            return Objects.hash(caller, callee);
        }
    }
}
