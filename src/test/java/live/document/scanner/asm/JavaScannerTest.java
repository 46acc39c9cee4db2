/*
 * Checks JavaScanner and the ASM generator end to end. Class files, class names, one jar and
 * several jars each become one call graph. Each class has its parent, interfaces, module, source
 * file name, line count and methods read from the bytecode. A missing class file raises an error
 * that names its task.
 */
package live.document.scanner.asm;

import static live.document.scanner.Samples.PACKAGE;
import static live.document.scanner.Samples.calleeNames;
import static live.document.scanner.Samples.jar;
import static live.document.scanner.Samples.method;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import live.document.scanner.CallGraph;
import live.document.scanner.ClassObject;
import live.document.scanner.MethodObject;
import live.document.scanner.Samples;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaScannerTest {

    @Test
    void scansClassFilesIntoOneGraph() throws IOException {
        CallGraph graph = Samples.scan(VisitConfig.builder().build().normalize());

        ClassObject polite = graph.findClass(PACKAGE + "PoliteGreeter");
        // The super class and the interfaces come back as dotted names.
        assertEquals(PACKAGE + "BaseGreeter", polite.getParent());
        assertEquals(List.of(PACKAGE + "Greeter"), polite.getInterfaces());
        // The module comes from the task that named the file.
        assertEquals("samples", polite.getModule());
        assertEquals("PoliteGreeter.java", polite.getSourceFileName());
        // The highest line is in describe, although the lambda's method comes last in the file.
        assertEquals(26, polite.getLineOfCode());
        // The lambda method is not listed, which leaves the constructor and the three declared
        // methods in file order.
        assertEquals(List.of("<init>", "greet", "bye", "describe"),
                polite.getMethods().stream().map(MethodObject::getMethodName).collect(Collectors.toList()));
        // The call to the inherited format resolves to BaseGreeter, where format is declared.
        assertEquals(List.of(PACKAGE + "BaseGreeter.format"), calleeNames(method(graph, "PoliteGreeter", "greet")));
    }

    @Test
    void scansClassesByNameReadingEnumsFirst() {
        // The enum is named last, yet it is read first, so its constant's text reaches the message.
        CallGraph graph = new JavaScanner().scanClasses(
                new ParseClassTask(PACKAGE + "OrderService", "orders"),
                new ParseClassTask(PACKAGE + "OrderRuleException", "orders"),
                new ParseClassTask(PACKAGE + "ErrorEnum", "orders"));

        // Only the three named classes are in the graph; Db and the other samples are not.
        assertEquals(3, graph.getClasses().size());
        MethodObject place = method(graph, "OrderService", "place");
        assertEquals(List.of(PACKAGE + "OrderRuleException.<init>"), calleeNames(place));
        // The second exception is the one made with ErrorEnum.EMPTY.name(), so its message is
        // EMPTY's joined constructor arguments.
        assertEquals("order is empty | E01", place.getExceptions().get(1).getMessage());
    }

    @Test
    void scansOneJarAndSeveralJarsIntoOneGraph(@TempDir Path dir) throws IOException {
        Path all = jar(dir.resolve("all.jar"), "Greeter", "PoliteGreeter", "BaseGreeter");
        CallGraph single = new JavaScanner().scanJar(all.toString());
        assertEquals(3, single.getClasses().size());
        // For scanJar, the module of each class is the jar's path.
        assertEquals(all.toString(), single.findClass(PACKAGE + "Greeter").getModule());

        // The interface and its implementation come from different jars and are still linked.
        Path api = jar(dir.resolve("api.jar"), "Greeter");
        Path impl = jar(dir.resolve("impl.jar"), "PoliteGreeter", "BaseGreeter");
        // Scanning the jars together lets the interface method link to an implementation found in
        // the other jar.
        CallGraph graph = new JavaScanner().scanJars(List.of(api.toString(), impl.toString()));
        assertEquals(List.of(PACKAGE + "PoliteGreeter.greet"), calleeNames(method(graph, "Greeter", "greet")));
        // Each class keeps the path of the jar it came from as its module.
        assertEquals(impl.toString(), graph.findClass(PACKAGE + "PoliteGreeter").getModule());
    }

    @Test
    void missingClassFileNamesItsTask() {
        ParseClassTask task = new ParseClassTask("target/none/Missing.class", "m");
        // The unreadable file surfaces as an IllegalArgumentException whose message names the
        // task's path.
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> new JavaScanner().scanClassFiles(Stream.of(task)));
        assertTrue(error.getMessage().contains("target/none/Missing.class"));
    }
}
