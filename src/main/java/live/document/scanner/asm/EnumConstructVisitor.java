package live.document.scanner.asm;

import java.util.List;

import live.document.scanner.CallGraph;
import live.document.scanner.EnumItem;
import live.document.scanner.MethodObject;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Reads an enum's static initializer to recover each constant's name and literal constructor
 * arguments, and records the highest line number seen.
 */
public class EnumConstructVisitor extends MethodVisitor {
    private MethodObject caller;
    private final CallGraph callGraph;

    private EnumHandler enumHandler = new EnumHandler();
    private int maxLineOfCode = 0;

    public EnumConstructVisitor(MethodObject caller, CallGraph callGraph) {
        super(Opcodes.ASM9);
        this.caller = caller;
        this.callGraph = callGraph;
    }

    @Override
    public void visitFieldInsn(int opcode, String owner, String name, String descriptor) {
        // Every PUTSTATIC of a field of the enum's own type, except the $VALUES array store,
        // closes one constant; other static fields, such as a lookup map, do not. The field name
        // overwrites the first pushed string, the name passed to the enum constructor, so only
        // later literals remain as the value. Only LDC constants are seen: small ints pushed by
        // ICONST or BIPUSH are not.
        if (opcode == Opcodes.PUTSTATIC && !"$VALUES".equals(name) && descriptor.equals("L" + owner + ";")) {
            enumHandler.setName(name);
            enumHandler.commitEnumItem();
        }
        super.visitFieldInsn(opcode, owner, name, descriptor);
    }

    @Override
    public void visitLineNumber(int line, Label start) {
        if (maxLineOfCode < line) {
            maxLineOfCode = line;
        }
        super.visitLineNumber(line, start);
    }

    @Override
    public void visitEnd() {
        List<EnumItem> enumValues = enumHandler.stop();

        // Both results are written once, at the end of the initializer.
        callGraph.addEnumConstants(caller.getClassName(), enumValues);
        callGraph.setClassLineOfCode(caller.getClassName(), maxLineOfCode);
        super.visitEnd();
    }

    @Override
    public void visitLdcInsn(Object value) {
        enumHandler.addConstant(value.toString());
        super.visitLdcInsn(value);
    }
}
