/*
 * Walks one method body and records on its MethodObject what it uses: methods, lambda targets and
 * fields of recorded classes, SQL text, and thrown exceptions with their messages. String
 * constants are buffered in a SqlHandler until a configured SQL executor method is invoked, where
 * they become one CallSqlObject. A type instruction naming a class that ends in Exception starts
 * an ExceptionHandler capture, which collects constants until the next line number or the end of
 * the method.
 */
package live.document.scanner.asm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import live.document.scanner.AnnotationObject;
import live.document.scanner.CallGraph;
import live.document.scanner.CallSqlObject;
import live.document.scanner.ExceptionObject;
import live.document.scanner.FieldObject;
import live.document.scanner.MethodObject;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class MethodCallVisitor extends MethodVisitor {
    private final MethodObject caller;
    private final CallGraph callGraph;
    private final VisitConfig visitConfig;

    private ExceptionHandler exceptionHandler = new ExceptionHandler();
    private SqlHandler sqlHandler = new SqlHandler();

    /**
     * Highest line number seen in this method; it stays 0 when the class has no line data.
     */
    private int maxLineOfCode = 0;

    public MethodCallVisitor(MethodObject caller, CallGraph callGraph, VisitConfig visitConfig) {
        super(Opcodes.ASM9);
        this.caller = caller;
        this.callGraph = callGraph;
        this.visitConfig = visitConfig;
    }

    @Override
    public void visitMethodInsn(
        int opcode,
        String owner,
        String name,
        String descriptor,
        boolean isInterface
    ) {
        String className = Type.getObjectType(owner).getClassName();
        // Example: owner "com/x/Dao" and name "query" give "com.x.Dao#query", the form the SQL
        // executor set is matched against.
        String fullName = owner.replace("/", ".") + "#" + name;
        if (visitConfig.getSqlExecuteMethodNames().contains(fullName)) {
            List<String> sqls = new ArrayList<>();
            // For executors whose name ends in CALL, in any case, a "call " line is put before the
            // collected SQL, e.g. "call \nproc_x"; nothing is prefixed when no SQL was buffered.
            if (fullName.toUpperCase().endsWith("CALL") && !sqlHandler.isEmpty()) {
                sqls.add("call ");
            }
            sqls.addAll(sqlHandler.getSqlList());
            String sqlToRun = String.join("\n", sqls);
            caller.addCallee(new CallSqlObject(sqlToRun));
            // Every String constant pushed since the previous executor call, not only this call's
            // arguments, ends up in this SQL; reset starts the next batch.
            sqlHandler.reset();
        } else {
            recordMethodCall(className, name, descriptor, null);
        }
        super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
    }

    private void recordMethodCall(String className, String name, String descriptor, String signature) {
        // Array owners such as "[Ljava/lang/String;" read as "java.lang.String[]", so calls like
        // clone on arrays are dropped.
        if (className.endsWith("[]")) { // Ignore array class;
            return;
        }
        if (visitConfig.getRecordClassChecker().match(className)) {
            MethodObject methodObject = new MethodObject(className, name, descriptor, signature);
            caller.addCallee(methodObject);
        }
    }

    @Override
    public void visitInvokeDynamicInsn(
            String name,
            String descriptor,
            Handle bootstrapMethodHandle,
            Object... bootstrapMethodArguments) {
        // Method handles among the bootstrap arguments, such as a lambda's implementation method
        // or a method reference target, are recorded as calls; other arguments are ignored.
        if (bootstrapMethodArguments.length > 0) {
            for (Object bootstrapMethodArgument : bootstrapMethodArguments) {
                if (bootstrapMethodArgument instanceof Handle) {
                    Handle argument = (Handle)bootstrapMethodArgument;
                    String className = Type.getObjectType(argument.getOwner()).getClassName();
                    recordMethodCall(className, argument.getName(), argument.getDesc(), null);
                }
            }
        }
        super.visitInvokeDynamicInsn(name, descriptor, bootstrapMethodHandle, bootstrapMethodArguments);
    }

    @Override
    public void visitFieldInsn(int opcode, String owner, String name, String descriptor) {
        String className = Type.getObjectType(owner).getClassName();
        if (visitConfig.getRecordClassChecker().match(className)) {
            FieldObject fieldObject = new FieldObject(className, name);
            caller.addCallee(fieldObject);
        }
        // Static field reads during a capture add that enum constant's text from the graph, which
        // is why enum classes are scanned first.
        if (this.exceptionHandler.isRunning()
            && opcode == Opcodes.GETSTATIC
        ) {
            this.exceptionHandler.addMessage(
                this.callGraph.getEnumConstant(className, name)
            );
        }
        super.visitFieldInsn(opcode, owner, name, descriptor);
    }

    public AnnotationVisitor visitAnnotation(final String descriptor, boolean visible) {
        return new AnnotationValueVisitor(descriptor, ann -> {
            if (visitConfig.getSqlAnnotationNames().contains(ann.getFullClassName())) {
                caller.addCallee(new CallSqlObject(takeSqlInAnn(ann)));
            }
            if (visitConfig.getAcceptAnnotationNames().contains(ann.getFullClassName())) {
                caller.addAnnotation(ann);
            }
        });
    }

    private String takeSqlInAnn(AnnotationObject ann) {
        // Array elements are stored as Lists, so only the plain String values of a SQL annotation
        // become its SQL text, joined by newlines.
        return ann.getValues().values().stream()
            .filter(Objects::nonNull)
            .filter(v -> v instanceof String)
            .map(v -> (String)v)
            .filter(s -> !s.isEmpty())
            .collect(Collectors.joining("\n"));
    }

    @Override
    public void visitTypeInsn(int opcode, String type) {
        String className = Type.getObjectType(type).getClassName();
        callGraph.findClass(className);
        // Any type instruction counts, including NEW, CHECKCAST and INSTANCEOF; a second match
        // before the capture ends restarts it and drops the earlier text.
        if (className.endsWith("Exception")) {
            this.exceptionHandler.start(this.caller, className);
        }
        super.visitTypeInsn(opcode, type);
    }

    public void visitLineNumber(int line, Label start) {
        // A line boundary ends the capture. Example: for throw new BizException("not found"), NEW
        // starts it, the LDC adds "not found", and the next line number records the
        // ExceptionObject.
        if (this.exceptionHandler.isRunning()) {
            String message = this.exceptionHandler.stop();
            caller.addException(
                new ExceptionObject(
                    this.exceptionHandler.getCaller(),
                    this.exceptionHandler.getExceptionClassName(),
                    message
                )
            );
        }

        if (maxLineOfCode < line) {
            maxLineOfCode = line;
        }
        super.visitLineNumber(line, start);
    }

    @Override
    public void visitEnd() {
        // Flushes a capture still open when the body ends without another line number.
        if (this.exceptionHandler.isRunning()) {
            String message = this.exceptionHandler.stop();
            caller.addException(
                new ExceptionObject(
                    this.exceptionHandler.getCaller(),
                    this.exceptionHandler.getExceptionClassName(),
                    message
                )
            );
        }

        callGraph.setClassLineOfCode(caller.getClassName(), maxLineOfCode);
        super.visitEnd();
    }

    /**
     * Collect a pushed constant as exception message text, or as SQL text
     */
    @Override
    public void visitLdcInsn(Object value) {
        // While a capture runs, every constant, not just Strings, goes to the message, and none
        // reaches the SQL buffer.
        if (this.exceptionHandler.isRunning()) {
            this.exceptionHandler.addMessage(value.toString());
        } else if (value instanceof String) {
            sqlHandler.push((String) value);
        }
        super.visitLdcInsn(value);
    }
}
