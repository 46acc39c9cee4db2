/*
 * Derives class locations and names from compiled-output paths. It covers the build, target and
 * out directories, each holding a classes folder, for files, module directories and archive entry
 * names.
 */
package live.document.scanner;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ClassInfo {

    public static final String[] classPathTags = new String[]{
            "/build/classes/",
            "/target/classes/",
            "/out/classes/"
    };

    public static final String[] classPaths = new String[]{
            "build",
            "target",
            "out"
    };

    private String baseDir;
    private String className;

    /**
     * Takes the first tag in array order found in the path and splits right after it. For
     * "/p/m/target/classes/a/b/C.class", it returns base dir "/p/m/target/classes/" and class name
     * "a/b/C", which stays slash-separated. It returns null when no tag matches, including for
     * backslash paths, and assumes a ".class" suffix.
     */
    public static ClassInfo extractClassInfo(String fileName) {
        for(String tag : classPathTags) {
            int index = fileName.indexOf(tag);
            if(index >= 0) {
                int splitIndex = index + tag.length();
                String baseDir = fileName.substring(0, splitIndex);
                String internalName = fileName.substring(splitIndex, fileName.length() - ".class".length());
                return new ClassInfo(baseDir, internalName);
            }
        }
        return null;
    }

    /**
     * A directory counts as a module when any of build/classes, target/classes or out/classes
     * exists beneath it.
     */
    public static boolean isModule(File file) {
        for(String type : classPaths) {
            Path path = Paths.get(file.getPath(), type, "classes");
            if(path.toFile().exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first existing classes folder in build, target, out order, and throws when none
     * exists.
     */
    public static String getClassRootByModuleDir(String moduleDir) {
        for(String type : classPaths) {
            Path path = Paths.get(moduleDir, type, "classes");
            if(path.toFile().exists()) {
                return path.toString();
            }
        }
        throw new RuntimeException("Failed to find classes directory");
    }

    public static String getClassName(String entryName) {
        String[] directoryPrefix = new String[] {"java/main/", "java/test/", "java\\main\\", "java\\test\\", "classes/", "classes\\"};

        int index = 0;
        int prefixLength = 0;
        // The first prefix in array order that is found wins. A prefix at index 0 is not accepted,
        // so the name must have something before it.
        for(int i =0; i < directoryPrefix.length; i ++) {
            index = entryName.indexOf(directoryPrefix[i]);
            if(index > 0) {
                prefixLength = directoryPrefix[i].length();
                break;
            }
        }
        if(index > 0) {
            // Example: "x/classes/a/b/C.class" gives "a/b/C.class", then "a.b.C" once the suffix
            // is cut and the separators are turned into dots.
            String result = entryName.substring(index + prefixLength);
            return result.substring(0, result.length() - ".class".length()).replace("/", ".")
                    .replace("\\", ".");
        }
        else {
            throw new RuntimeException("Failed to identify the class name of " + entryName);
        }
    }

    public ClassInfo(String baseDir, String className) {
        this.baseDir = baseDir;
        this.className = className;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public String getClassName() {
        return className;
    }
}
