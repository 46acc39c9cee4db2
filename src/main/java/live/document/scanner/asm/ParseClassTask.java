package live.document.scanner.asm;

/**
 * One class to scan: a class file path (scanClassFiles) or a class name (scanClasses), and the
 * module it belongs to.
 */
public class ParseClassTask {
    private final String fileName;
    private final String module;

    public ParseClassTask(String fileName, String module) {
        this.fileName = fileName;
        this.module = module;
    }

    public String getFileName() {
        return fileName;
    }

    public String getModule() {
        return module;
    }

    @Override
    public String toString() {
        return fileName;
    }
}
