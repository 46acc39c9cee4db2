/*
 * Collects the values of one annotation into an AnnotationObject while ASM walks it, and hands the
 * finished object to a consumer when the annotation ends. Plain values are stored under their
 * element name. Array elements are gathered by an inner visitor and stored as one List under the
 * array's name. Enum and nested annotation values are not overridden here, so they are not
 * recorded.
 */
package live.document.scanner.asm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import live.document.scanner.AnnotationObject;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class AnnotationValueVisitor extends AnnotationVisitor {
    private AnnotationObject annotationObject;
    private Consumer<AnnotationObject> annConsumer;

    public AnnotationValueVisitor(final String descriptor, Consumer<AnnotationObject> annConsumer) {
        super(Opcodes.ASM9);
        annotationObject = new AnnotationObject(getAnnotationClassName(descriptor));
        this.annConsumer = annConsumer;
    }

    /**
     * Example: the descriptor "Lcom/x/Foo;" read as an object type gives "Lcom.x.Foo;", and
     * stripping the first and last characters yields "com.x.Foo".
     */
    private String getAnnotationClassName(String descriptor) {
        String className = Type.getObjectType(descriptor).getClassName();
        if (className.endsWith(";")) {
            return className.substring(1, className.length() - 1);
        }
        return className;
    }

    @Override
    public AnnotationVisitor visitArray(String name) {
        AnnotationVisitor av = super.visitArray(name);
        return new AnnotationArrayValueVisitor(av) {
            @Override
            public void visitEnd() {
                annotationObject.add(name, values);
                super.visitEnd();
            }
        };
    }

    @Override
    public void visit(String name, Object value) {
        annotationObject.add(name, value);
        super.visit(name, value);
    }

    @Override
    public void visitEnd() {
        // Runs only after every value has been added, so the consumer sees the complete object and
        // decides whether to keep it.
        annConsumer.accept(annotationObject);
        super.visitEnd();
    }

    private class AnnotationArrayValueVisitor extends AnnotationVisitor {
        protected List<Object> values = new ArrayList<>();

        public AnnotationArrayValueVisitor(AnnotationVisitor av) {
            super(Opcodes.ASM9, av);
        }

        @Override
        public void visit(String name, Object value) {
            values.add(value);
            super.visit(name, value);
        }

        public List<Object> getValues() {
            return values;
        }
    }
}
