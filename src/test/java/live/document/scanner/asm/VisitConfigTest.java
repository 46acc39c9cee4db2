/*
 * Checks VisitConfig settings and StartWithChecker: which callees a scan records, which methods
 * keep no body detail, how batches of prefixes decide a match, and that normalize adds the
 * library's own annotations to a copy.
 */
package live.document.scanner.asm;

import static live.document.scanner.Samples.PACKAGE;
import static live.document.scanner.Samples.calleeNames;
import static live.document.scanner.Samples.method;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import live.document.annotation.BusinessDefinition;
import live.document.annotation.Chapter;
import live.document.annotation.Doc;
import live.document.annotation.HideChildren;
import live.document.annotation.RuleException;
import live.document.scanner.CallGraph;
import live.document.scanner.MethodObject;
import live.document.scanner.Samples;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;

class VisitConfigTest {

    @Test
    void settingsChooseCalleesSkippedBodiesAndAnnotations() throws IOException {
        // Only callees in classes under the db package are recorded: the includes batch accepts
        // them and the default batch refuses the rest.
        VisitConfig config = VisitConfig.builder()
                .recordClassChecker(new StartWithChecker().withIncludes(PACKAGE + "db.").withDefault(false))
                .excludeDetailMethods(Set.of(PACKAGE + "OrderService.place"))
                .build()
                .normalize();
        CallGraph graph = Samples.scan(config);

        assertEquals(List.of(PACKAGE + "db.Db.execute", PACKAGE + "db.Db.call"),
                calleeNames(method(graph, "OrderService", "load")));
        // The checker refuses greet's call to BaseGreeter.format, so greet is left with no callee.
        assertEquals(List.of(), calleeNames(method(graph, "PoliteGreeter", "greet")));
        MethodObject place = method(graph, "OrderService", "place");
        // An excluded method still keeps its modifiers, here public alone.
        assertEquals(Opcodes.ACC_PUBLIC, place.getModifiers());
        // An excluded method records neither callees nor exceptions, although place creates three
        // exceptions.
        assertTrue(place.getCallees().isEmpty());
        assertTrue(place.getExceptions().isEmpty());
        // The checker limits callees only, so bye still gets its Doc text.
        assertEquals("Own goodbye", method(graph, "PoliteGreeter", "bye").getDocument());
    }

    @Test
    void firstMatchingBatchDecides() {
        StartWithChecker checker = new StartWithChecker().withIncludes("com.a.").withExcludes("com.");
        // com.a.X first matches the includes batch, while com.b.Y first matches the excludes
        // batch.
        assertTrue(checker.match("com.a.X"));
        assertFalse(checker.match("com.b.Y"));
        // No batch matches, so the item is accepted.
        assertTrue(checker.match("org.Z"));
        // A default batch shadows every batch added after it.
        assertFalse(new StartWithChecker().withDefault(false).withIncludes("com.").match("com.a.X"));
    }

    @Test
    void normalizeAddsTheLibraryAnnotationsToACopy() {
        VisitConfig config = VisitConfig.builder().acceptAnnotationNames(Set.of("x.Keep")).build();
        VisitConfig normalized = config.normalize();

        assertEquals(Set.of("x.Keep", BusinessDefinition.class.getName(), Chapter.class.getName(),
                Doc.class.getName(), HideChildren.class.getName(), RuleException.class.getName()),
                normalized.getAcceptAnnotationNames());
        // normalize leaves the set in the original config unchanged.
        assertEquals(Set.of("x.Keep"), config.getAcceptAnnotationNames());
    }
}
