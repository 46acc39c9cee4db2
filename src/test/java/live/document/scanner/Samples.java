/*
 * Shared helpers for the scanner tests. They list the compiled sample class files and scan them
 * with a given VisitConfig through AsmCallGraphGenerator. They also look up methods and callee
 * names in the resulting graph, and pack chosen sample classes into jars for the jar scanning
 * tests.
 */
package live.document.scanner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import live.document.scanner.asm.AsmCallGraphGenerator;
import live.document.scanner.asm.ParseClassTask;
import live.document.scanner.asm.VisitConfig;

/**
 * Scans the compiled sample classes of live.document.sample for the tests.
 */
public final class Samples {
    public static final String PACKAGE = "live.document.sample.";
    /**
     * This relative path resolves against the working directory, so the compiled samples must sit
     * under target/test-classes there.
     */
    public static final Path CLASSES = Paths.get("target", "test-classes");

    private Samples() {
    }

    /**
     * Marks Db.execute and Db.call, written as class#method, as SQL execute methods and Select as
     * an SQL annotation; normalize then adds the library annotations.
     */
    public static VisitConfig sqlConfig() {
        return VisitConfig.builder()
                .sqlExecuteMethodNames(Set.of(PACKAGE + "db.Db#execute", PACKAGE + "db.Db#call"))
                .sqlAnnotationNames(Set.of(PACKAGE + "db.Select"))
                .build().normalize();
    }

    public static List<ParseClassTask> tasks() throws IOException {
        try (Stream<Path> files = Files.walk(CLASSES.resolve("live/document/sample"))) {
            // Files.walk recurses, so nested, anonymous and db package classes all become tasks in
            // module samples.
            return files.filter(f -> f.toString().endsWith(".class"))
                    .map(f -> new ParseClassTask(f.toString(), "samples"))
                    .collect(Collectors.toList());
        }
    }

    public static CallGraph scan(VisitConfig config) throws IOException {
        return new AsmCallGraphGenerator(config).analyse(tasks().stream());
    }

    public static MethodObject method(CallGraph graph, String simpleClassName, String methodName) {
        // Takes the first method with that name, so later overloads are never returned.
        return graph.findClass(PACKAGE + simpleClassName).findMethod(methodName).get(0);
    }

    public static List<String> calleeNames(MethodObject method) {
        // Keeps only callees that are methods and gives their full names, such as PACKAGE +
        // "BaseGreeter.format".
        return method.calleeStream(MethodObject.class).map(MethodObject::getFullName).collect(Collectors.toList());
    }

    /**
     * Packs the named sample classes ("Greeter", "db.Db") into a jar.
     */
    public static Path jar(Path jar, String... simpleClassNames) throws IOException {
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            for (String name : simpleClassNames) {
                // "db.Db" becomes live/document/sample/db/Db.class, which serves both as the jar
                // entry and as the path under CLASSES.
                String entry = (PACKAGE + name).replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(entry));
                Files.copy(CLASSES.resolve(entry), out);
                out.closeEntry();
            }
        }
        return jar;
    }
}
