/*
 * Builds one ClassObject per class read by ASM in the shared CallGraph, adding its interfaces,
 * source file, fields, accepted annotations and methods, and picks a visitor for each method body.
 * ASM calls visit first, so currentClass is set before visitSource, visitField, visitMethod or
 * visitAnnotation use it. Because visit replaces that field, one instance can serve several
 * classes read one after another. Method bodies go to MethodCallVisitor, an enum's static
 * initializer goes to EnumConstructVisitor, and excluded methods go to an empty visitor.
 */
package live.document.scanner.asm;

import live.document.scanner.CallGraph;
import live.document.scanner.ClassObject;
import live.document.scanner.FieldObject;
import live.document.scanner.MethodObject;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class CallGraphClassVisitor extends ClassVisitor {
    /**
     * Empty visitor: the method body is still read, but nothing in it is recorded.
     */
    private final MethodVisitor SkipMethodVisitor = new MethodVisitor(Opcodes.ASM9) {};

    private final String module;
    private final CallGraph callGraph;
    private final VisitConfig visitConfig;
    private ClassObject currentClass;

    public CallGraphClassVisitor(String module, CallGraph callGraph, VisitConfig visitConfig) {
        super(Opcodes.ASM9);
        this.module = module;
        this.callGraph = callGraph;
        this.visitConfig = visitConfig;
    }

    @Override
    public void visitSource(String source, String debug) {
        super.visitSource(source, debug);
        currentClass.setSourceFileName(source);
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        super.visit(version, access, name, signature, superName, interfaces);
        // java.lang.Object and module-info have no super name, so the parent stays empty instead
        // of failing on null.
        String parentName = "";
        if (superName != null) {
            parentName = Type.getObjectType(superName).getClassName();
        }
        String classOrInterfaceName = Type.getObjectType(name).getClassName();
        currentClass = callGraph.newClass(classOrInterfaceName, parentName, module);
        if ((access & Opcodes.ACC_INTERFACE) != 0) {
            currentClass.setInterfaceObject(true);
        }
        currentClass.addInterfaces(interfaces);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
        // Compiler-generated bridge methods are not registered; the default visitor returns null
        // here, so ASM skips their bodies.
        if ((access & Opcodes.ACC_BRIDGE) != 0 && (access & Opcodes.ACC_SYNTHETIC) != 0) {
            return super.visitMethod(access, name, descriptor, signature, exceptions);
        }

        MethodObject methodObject = getMethodObject(currentClass, name, descriptor, signature);
        methodObject.setModifiers(access);
        // The method is registered before this check, so an excluded method still appears in its
        // class; only its calls go unrecorded.
        if (visitConfig.getExcludeDetailMethods().contains(methodObject.getFullName())) {
            return SkipMethodVisitor;
        }
        if ("<clinit>".equals(name) && currentClass.isEnum()) {
            return new EnumConstructVisitor(methodObject, callGraph);
        }

        return new MethodCallVisitor(methodObject, callGraph, visitConfig);
    }

    private MethodObject getMethodObject(ClassObject currentClass, String name, String descriptor, String signature) {
        MethodObject methodObject = new MethodObject(currentClass.getClassName(), name, descriptor, signature);
        currentClass.getMethods().add(methodObject);
        return methodObject;
    }

    @Override
    public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
        currentClass.addField(new FieldObject(currentClass.getClassName(), access, name, signature, value));
        return super.visitField(access, name, descriptor, signature, value);
    }

    public AnnotationVisitor visitAnnotation(final String descriptor, boolean visible) {
        // Only annotations whose full class name is in the accepted set are attached to the class.
        return new AnnotationValueVisitor(descriptor, ann -> {
            if (visitConfig.getAcceptAnnotationNames().contains(ann.getFullClassName())) {
                currentClass.addAnnotation(ann);
            }
        });
    }
}
