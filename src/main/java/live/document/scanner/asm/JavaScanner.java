/*
 * Reads compiled classes with ASM, fills one CallGraph from them, then links it with updateLink
 * before returning it. Class tasks come either from the system class path or from files on disk.
 * Both routes split the tasks into enum classes and the rest by file-name suffix and parse all
 * enum classes first, so enum constants are in the graph before method bodies look them up for
 * exception messages. Jar scanning reads every class entry of one or more jars through one visitor
 * per jar.
 */
package live.document.scanner.asm;

import com.happy3w.toolkits.utils.StepAction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import live.document.annotation.Doc;
import live.document.scanner.CallGraph;

import org.objectweb.asm.ClassReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaScanner {
    private static final Logger logger = LoggerFactory.getLogger(JavaScanner.class);
    /**
     * Step size handed to StepAction for progress logging.
     */
    public static final int PROGRESS_STEP = 1000;

    private VisitConfig visitConfig;

    public JavaScanner() {
        // The default config records no SQL executor methods and excludes no method bodies.
        this.visitConfig = VisitConfig.builder()
                .sqlExecuteMethodNames(Collections.EMPTY_SET)
                .excludeDetailMethods(Collections.EMPTY_SET)
                .build()
                .normalize();
    }

    public JavaScanner(VisitConfig visitConfig) {
        this.visitConfig = visitConfig;
    }

    public CallGraph scanClasses(ParseClassTask... tasks) {
        // Task file names are dotted class names here, e.g. "a.b.StatusEnum" is loaded as
        // "a/b/StatusEnum.class". The tail is "Enum" because these names carry no .class suffix.
        return scanClassDatas(
            Arrays.asList(tasks).stream(),
            "Enum",
            task -> ClassLoader.getSystemResourceAsStream(task.getFileName().replace('.', '/') + ".class")
        );
    }

    public CallGraph scanClassFiles(Stream<ParseClassTask> tasks) {
        // File names here are paths ending in .class, so enum files are matched by "Enum.class". A
        // missing file stops the scan with an IllegalArgumentException instead of being skipped.
        return scanClassDatas(
            tasks,
            "Enum.class",
            task -> {
                try {
                    return new FileInputStream(task.getFileName());
                } catch (FileNotFoundException e) {
                    throw new IllegalArgumentException("Failed to load file:" + task, e);
                }
            }
        );
    }

    public CallGraph scanClassDatas(Stream<ParseClassTask> tasks, String enumTail, Function<ParseClassTask, InputStream> inputStreamGenerator) {
        List<ParseClassTask> enumClassDatas = new ArrayList<>();
        List<ParseClassTask> normalClassDatas = new ArrayList<>();
        tasks.forEach(task -> {
            // Enum detection rests only on the name suffix; an enum class named otherwise is
            // parsed as an ordinary class.
            List<ParseClassTask> collection = task.getFileName().endsWith(enumTail) ? enumClassDatas : normalClassDatas;
            collection.add(task);
        });

        long totalSize = enumClassDatas.size() + normalClassDatas.size();
        StepAction<ParseClassTask> logAction = new StepAction<>(PROGRESS_STEP, (step, task) ->
            logger.info(String.format(
                "scan files: %d/%d - read: %s",
                step, totalSize,
                task.getFileName()
            ))
        );

        final CallGraph callGraph = new CallGraph();
        // Enums go first because MethodCallVisitor asks the graph for enum constant text, which
        // exists only once EnumConstructVisitor has run.
        parseClassFiles(enumClassDatas, inputStreamGenerator, callGraph, logAction);
        parseClassFiles(normalClassDatas, inputStreamGenerator, callGraph, logAction);
        logger.info("scan finished: {}", totalSize);
        return callGraph.updateLink();
    }

    private void parseClassFiles(
        List<ParseClassTask> tasks,
        Function<ParseClassTask, InputStream> inputStreamGenerator,
        CallGraph callGraph,
        StepAction<ParseClassTask> logAction
    ) {
        // Each task gets its own class visitor because the visitor keeps the current class as
        // state; the single CallGraph is written to from the parallel workers.
        tasks.stream()
                .peek(classData -> logAction.increase(classData))
            .parallel()
            .forEach(task -> {
                CallGraphClassVisitor callGraphClassVisitor = new CallGraphClassVisitor(task.getModule(), callGraph, visitConfig);
                parseClassFile(task, inputStreamGenerator, callGraphClassVisitor);
            });
    }

    /**
     * Handle an ordinary class definition (not a component of a JAR)
     */
    private void parseClassFile(
        ParseClassTask task,
        Function<ParseClassTask, InputStream> inputStreamGenerator,
        CallGraphClassVisitor callGraphClassVisitor
    ) {
        // Try-with-resources closes the stream. An unreadable class is logged and skipped so the
        // rest of the scan goes on. Flag 0 keeps debug data, so source file names and line numbers
        // reach the visitors.
        try (InputStream is = inputStreamGenerator.apply(task)){
            ClassReader reader = new ClassReader(is);
            reader.accept(callGraphClassVisitor, 0);
        } catch (IOException ex) {
            logger.error("Failed to analyse class, please recompile it and retry: " + task, ex);
        }
    }

    /**
     * Extract and scan a JAR file.
     */
    public CallGraph scanJar(String jarFileName) {
        CallGraph callGraph = new CallGraph();
        CallGraphClassVisitor callGraphClassVisitor = new CallGraphClassVisitor(jarFileName, callGraph, visitConfig);
        // The jar path serves as the module name of every class in it.
        scanSingleJar(jarFileName, callGraphClassVisitor);
        return callGraph.updateLink();
    }

    @Doc("分析Jar文件的调用链")
    public CallGraph scanJars(List<String> jarFiles) {
        CallGraph callGraph = new CallGraph();
        // All jars feed one graph, and updateLink runs once, after the last jar.
        for (String jarFile : jarFiles) {
            logger.info("Scan: {}", jarFile);
            CallGraphClassVisitor callGraphClassVisitor = new CallGraphClassVisitor(jarFile, callGraph, visitConfig);
            scanSingleJar(jarFile, callGraphClassVisitor);
        }

        return callGraph.updateLink();
    }

    /**
     * Scan the classes contained in a single JAR file.
     */
    private void scanSingleJar(String jarFileName, CallGraphClassVisitor callGraphClassVisitor) {
        try (JarFile jarFile = new JarFile(jarFileName)) {
            Map<String, String> classModuleMap = new HashMap<>();
            String moduleName = getSimpleFileName(jarFile.getName());
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.getName().endsWith(".class") && !entry.getName().startsWith("META-INF")) {
                    String className = getClassName(entry.getName());
                    classModuleMap.put(className, moduleName);
                    // A broken entry is logged and skipped; only failing to open the jar itself
                    // aborts, with a RuntimeException.
                    try (InputStream stream = new BufferedInputStream(jarFile.getInputStream(entry), 1024)) {
                        ClassReader reader = new ClassReader(stream);
                        reader.accept(callGraphClassVisitor, 0);
                    } catch (IOException entryEx) {
                        logger.error("Failed to analyse file, please recompile it and retry: " + entry.getName(), entryEx);
                    }
                }
            }
        } catch (IOException ex) {
            throw new RuntimeException("Failed to load jar:" + jarFileName, ex);
        }
    }

    private String getClassName(String name) {
        if (name.endsWith(".class")) {
            // Example: "com/x/Foo.class" becomes "com.x.Foo"; backslashes are also turned into
            // dots.
            return name.substring(0, name.length() - ".class".length())
                .replace("/", ".")
                .replace("\\", ".");
        }
        return "";
    }

    private String getSimpleFileName(String jarFileName) {
        File file = new File(jarFileName);
        // Gives an empty name when the path does not exist on disk.
        if (file.exists()) {
            return file.getName();
        }
        return "";
    }
}
