/*
 * Checks the links a scan of the samples ends with: interface methods point to their
 * implementations, overridden methods point to their overrides, and lambdas and anonymous classes
 * fold into the method that makes them. Calls that resolve to no scanned method are dropped. A
 * second test checks class dependencies and enum constant lookup.
 */
package live.document.scanner;

import static live.document.scanner.Samples.PACKAGE;
import static live.document.scanner.Samples.calleeNames;
import static live.document.scanner.Samples.method;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import live.document.scanner.asm.VisitConfig;

import org.junit.jupiter.api.Test;

class CallGraphTest {

    @Test
    void updateLinkJoinsInterfacesOverridesLambdasAndAnonymousClasses() throws IOException {
        CallGraph graph = Samples.scan(Samples.sqlConfig());

        assertEquals(List.of(PACKAGE + "PoliteGreeter.greet"), calleeNames(method(graph, "Greeter", "greet")));
        // describe keeps its own call to audit and also gains the override in PoliteGreeter as a
        // callee.
        assertEquals(List.of(PACKAGE + "BaseGreeter.audit", PACKAGE + "PoliteGreeter.describe"),
                calleeNames(method(graph, "BaseGreeter", "describe")));
        // The lambda's call to this.audit() is inlined into bye and resolved in the super class.
        assertEquals(List.of(PACKAGE + "BaseGreeter.audit"), calleeNames(method(graph, "PoliteGreeter", "bye")));
        // Once inlined, the lambda method is no longer a method of the class.
        assertTrue(graph.findClass(PACKAGE + "PoliteGreeter").findMethod("lambda$bye$0").isEmpty());
        // Enum.name() resolves nowhere in the graph and is dropped.
        assertEquals(List.of(PACKAGE + "OrderRuleException.<init>"), calleeNames(method(graph, "OrderService", "place")));

        // Worker$run$1 is merged into Worker.run and removed; Worker$run is no such class.
        assertNull(graph.findClass(PACKAGE + "Worker$run$1"));
        assertNotNull(graph.findClass(PACKAGE + "Worker$run"));
        MethodObject run = method(graph, "Worker", "run");
        assertEquals(List.of("delete from jobs"),
                run.calleeStream(CallSqlObject.class).map(CallSqlObject::getSql).collect(Collectors.toList()));
        // The SQL callee merged in from the anonymous class marks run as executing SQL.
        assertTrue(run.isExecSql());
    }

    @Test
    void dependenciesAndEnumConstants() throws IOException {
        CallGraph graph = Samples.scan(VisitConfig.builder().build().normalize());

        // The expected set leaves out IllegalStateException and ErrorEnum, although place creates
        // the first and reads a constant of the second.
        assertEquals(Set.of(PACKAGE + "OrderRuleException", PACKAGE + "db.Db"),
                graph.findClass(PACKAGE + "OrderService").getAllDependencies());
        // A constant's value joins its constructor's string arguments with " | ", so LOST("order
        // is lost", "E02") gives "order is lost | E02".
        assertEquals("order is lost | E02", graph.getEnumConstant(PACKAGE + "ErrorEnum", "LOST"));
        // An unknown constant and a class that is not an enum both give empty text, not null.
        assertEquals("", graph.getEnumConstant(PACKAGE + "ErrorEnum", "NONE"));
        assertEquals("", graph.getEnumConstant(PACKAGE + "NoEnum", "LOST"));
        // BY_CODE is not counted, which leaves only the two constants as values.
        assertEquals(2, graph.findEnum(PACKAGE + "ErrorEnum").getValues().size());
    }
}
