/*
 * Checks how ClassInfo splits class file paths at a classes folder, turns them into class names,
 * and finds a module's compiled classes folder under target or out.
 */
package live.document.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassInfoTest {

    @Test
    void locatesCompiledClasses(@TempDir Path module) throws IOException {
        // The base directory ends just after classes/, and the class name keeps its slashes but
        // drops .class.
        ClassInfo info = ClassInfo.extractClassInfo("/p/target/classes/a/b/C.class");
        assertEquals("/p/target/classes/", info.getBaseDir());
        assertEquals("a/b/C", info.getClassName());
        // A path with no classes folder gives null here rather than an error.
        assertNull(ClassInfo.extractClassInfo("/p/lib/a/C.class"));
        // getClassName gives the dotted name instead of the slashed one.
        assertEquals("a.b.C", ClassInfo.getClassName("m/classes/a/b/C.class"));

        // The empty temp directory is no module; once out/classes and target/classes exist, it is
        // one.
        assertFalse(ClassInfo.isModule(module.toFile()));
        Files.createDirectories(module.resolve("out/classes"));
        Files.createDirectories(module.resolve("target/classes"));
        assertTrue(ClassInfo.isModule(module.toFile()));
        // target is searched before out.
        assertEquals(module.resolve("target/classes").toString(), ClassInfo.getClassRootByModuleDir(module.toString()));
    }

    @Test
    void namesWithoutAClassesFolderAreRefused(@TempDir Path empty) {
        // Unlike extractClassInfo, getClassName throws when it finds no classes folder.
        assertThrows(RuntimeException.class, () -> ClassInfo.getClassName("lib/a/C.class"));
        // A prefix at the very start does not count.
        assertThrows(RuntimeException.class, () -> ClassInfo.getClassName("classes/a/C.class"));
        // A module directory with neither classes folder is refused as well.
        assertThrows(RuntimeException.class, () -> ClassInfo.getClassRootByModuleDir(empty.toString()));
    }
}
