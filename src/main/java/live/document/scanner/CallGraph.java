/*
 * Holds the scanned program as class nodes keyed by class name, plus enum constant tables keyed by
 * enum class name. Scanning tasks register classes through newClass, then updateLink runs its
 * passes in a fixed order. The passes flag rule exceptions, link interface methods to
 * implementations, link parent methods to subclass overrides, and fold anonymous classes into
 * their enclosing methods. Finally, each method's recorded callees are rewritten to the methods
 * that actually declare them. The override pass fills the childClassUtil field, so that field is
 * only usable during and after updateLink.
 */
package live.document.scanner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallGraph {

    private static final Logger logger = LoggerFactory.getLogger(CallGraph.class);

    /**
     * Keyed by the name passed to newClass; a later registration under the same name replaces the
     * earlier node, and mergeAnonymousClass deletes entries whose names match its pattern.
     */
    private Map<String, ClassObject> classNodes = new HashMap<>();
    private Map<String, EnumConstantObject> enumConstants = new HashMap<>();
    private ChildClassUtil childClassUtil;

    public Collection<ClassObject> getClasses() {
        return classNodes.values();
    }

    /**
     * Skips nodes whose anonymous flag is set.
     */
    public Stream<ClassObject> normalClasses() {
        return classNodes.values().stream().filter(c -> !c.isAnonymousClass());
    }

    /**
     * 查询某个类名对应的节点
     */
    public ClassObject findClass(String className) {
        return classNodes.get(className);
    }

    /**
     * A second call with the same class name discards the first node and everything already
     * attached to it.
     */
    public synchronized ClassObject newClass(String className, String parent, String module) {
        ClassObject clazz = new ClassObject(className, parent, module);
        classNodes.put(className, clazz);
        return clazz;
    }

    /**
     * 查询某个类名对应的节点
     */
    public ClassObject getClass(String className) {
        return classNodes.get(className);
    }

    /**
     * Order matters: exception flags and the interface, override and anonymous links are all in
     * place before callees are resolved. Classes removed by mergeAnonymousClass are no longer
     * visited by the final resolution loop.
     */
    public CallGraph updateLink() {
        markRuleException();
        mergeImplementToInterface();
        mergeOverrideMethod();
        mergeAnonymousClass();

        logger.info("update link");
        classNodes.values().stream().forEach(this::updateLink);

        return this;
    }

    private void mergeOverrideMethod() {
        logger.info("add override method to parent method");
        // The parent-to-children index is built from the map as it stands now, after interface
        // linking but before anonymous classes are removed.
        childClassUtil = new ChildClassUtil(classNodes);
        classNodes.values().stream().forEach(c -> addSubClassMethod(c));
    }

    private void mergeImplementToInterface() {
        logger.info("add implement method to interface method.");
        Map<String, ClassObject> interfaces = new HashMap<>();
        // Only interfaces that are themselves scanned nodes can be linked; interfaces from
        // unscanned libraries are ignored in addClassMethodToInterfaceMethod.
        classNodes.values().stream().filter(c -> c.isInterfaceObject()).forEach(c -> interfaces.put(c.getClassName(), c));
        classNodes.values().stream().forEach(c -> addClassMethodToInterfaceMethod(c, interfaces));
    }

    private void markRuleException() {
        logger.info("mark rule exception");
        Set<String> ruleExceptionNames = getRuleExceptionNames();
        classNodes.values().stream().forEach(c -> markRuleExceptionOnClass(c, ruleExceptionNames));
    }

    private void addSubClassMethod(ClassObject classObject) {
        // Interfaces are handled by mergeImplementToInterface instead of by parent/child linking.
        if(classObject.isInterfaceObject()) {
            return;
        }
        // Only direct children are returned. A grandchild's override is reached through the
        // child's own method when the child is processed, giving a chain A.m -> B.m -> C.m.
        List<ClassObject> childClasses = findChildClass(classObject);
        classObject.getMethods().stream().forEach(m -> addChildClassMethodToCallee(m, childClasses));
    }

    private void addChildClassMethodToCallee(MethodObject methodObject, List<ClassObject> childClasses) {
        childClasses.forEach(c -> {
            Optional<MethodObject> overrideMethod = findOverrideMethod(c, methodObject);
            if(overrideMethod.isPresent()) {
                methodObject.addCallee(overrideMethod.get());
            }
        });
    }

    private Optional<MethodObject> findOverrideMethod(ClassObject classObject, MethodObject methodObject) {
        // Builds a probe that carries the child's class name with the parent method's name,
        // descriptor and signature. The match therefore depends on MethodObject.equals comparing
        // these fields.
        MethodObject overrideMethod = new MethodObject(classObject.getClassName(), methodObject.getMethodName(), methodObject.getMethodDesc(),
                methodObject.getSignature());
        return classObject.getMethods().stream().filter(overrideMethod::equals).findAny();
    }

    private List<ClassObject> findChildClass(ClassObject classObject) {
        return childClassUtil.getChildren(classObject);
    }

    private void addClassMethodToInterfaceMethod(ClassObject classObject, Map<String, ClassObject> interfaces) {
        for(String anInterface : classObject.getInterfaces()) {
            ClassObject cInterface = interfaces.get(anInterface);
            if(cInterface != null) {
                addImplementMethodToInterfaceMethod(cInterface, classObject);
            }
        }
    }

    private void addImplementMethodToInterfaceMethod(ClassObject cInterface, ClassObject classObject) {
        for(MethodObject interfaceMethod : cInterface.getMethods()) {
            List<MethodObject> implementMethods = findImplementMethods(classObject, interfaceMethod);
            for(MethodObject implementMethod : implementMethods) {
                interfaceMethod.addCallee(implementMethod);
                // An implementation with a null or empty document inherits the interface method's
                // annotations. A documented implementation keeps only its own annotations.
                if(implementMethod.getDocument() == null || implementMethod.getDocument().length() == 0) {
                    implementMethod.addAnnotations(interfaceMethod.getAnnotations());
                }
            }
        }
    }

    private List<MethodObject> findImplementMethods(ClassObject implementClass, MethodObject interfaceMethod) {
        return implementClass.getMethods().stream()
                .filter(implementClassMethod -> (isSameMethod(interfaceMethod, implementClassMethod)))
                .collect(Collectors.toList());
    }

    /**
     * Matches on name and descriptor; Objects.equals lets two null descriptors match. Unlike
     * findOverrideMethod, the generic signature is not compared.
     */
    private boolean isSameMethod(MethodObject method, MethodObject implementClassMethod) {
        return method.getMethodName().equals(implementClassMethod.getMethodName())
                && Objects.equals(method.getMethodDesc(), implementClassMethod.getMethodDesc());
    }

    private Set<String> getRuleExceptionNames() {
        return classNodes.values().stream()
                .filter(ClassObject::isRuleException)
                .map(ClassObject::getClassName)
                .collect(Collectors.toSet());
    }

    private void markRuleExceptionOnClass(ClassObject classObject, Set<String> ruleExceptionNames) {
        for(MethodObject method : classObject.getMethods()) {
            for(ExceptionObject exception : method.getExceptions()) {
                // Each flag is reassigned, so an exception whose class is not a scanned
                // rule-exception class is reset to false.
                exception.setRuleException(ruleExceptionNames.contains(exception.getExceptionClassName()));
            }
        }
    }

    private void updateLink(ClassObject classObject) {
        // Every callee list is rebuilt: method callees become the resolved declaring method or are
        // dropped when none is found. Other callees, such as SQL, procedure and table objects, are
        // kept as they are.
        classObject.inlineLambda();
        for(MethodObject method : classObject.getMethods()) {
            List<LogicObject> actualCallees = new ArrayList<>();
            for(LogicObject lo : method.getCallees()) {
                LogicObject actualLogic = lo instanceof MethodObject ? findActualMethod((MethodObject)lo) : lo;
                if(actualLogic != null) {
                    actualCallees.add(actualLogic);
                }
            }
            // The list owned by the method is cleared and refilled in place, so any holder of the
            // same list sees the resolved callees.
            method.getCallees().clear();
            method.getCallees().addAll(actualCallees);
        }
    }

    /**
     * Depth-first walk up the hierarchy from the callee's recorded class. Example: with class B
     * extends A, a call recorded as B.foo where foo is declared only in A pops B, finds nothing,
     * pushes A, and returns A.foo. It returns null when the recorded class is not a node, which
     * includes anonymous classes already removed.
     */
    private MethodObject findActualMethod(MethodObject method) {
        ClassObject aClass = findClass(method.getClassName());
        if(aClass == null) {
            return null;
        }
        Stack<ClassObject> classStack = new Stack<>();
        classStack.push(aClass);
        while(!classStack.isEmpty()) {
            ClassObject curClass = classStack.pop();
            MethodObject targetMethod = curClass.findSameDescMethod(method);
            if(targetMethod != null) {
                return targetMethod;
            }
            // Super types that are not scanned nodes map to null and are filtered out, so
            // resolution stops at the scanned boundary.
            curClass.allSuperClasses().map(classNodes::get).filter(Objects::nonNull).forEach(classStack::push);
        }
        return null;
    }

    public void setClassLineOfCode(String className, int lineOfCode) {
        ClassObject classObject = findClass(className);
        // Each method reports its own highest line, so the class keeps the largest of them.
        if(classObject != null && lineOfCode > classObject.getLineOfCode()) {
            classObject.setLineOfCode(lineOfCode);
        }
    }

    public void addEnumConstants(String enumClassName, List<EnumItem> enumValues) {
        EnumConstantObject constantObject = new EnumConstantObject(enumClassName, enumValues);
        enumConstants.put(enumClassName, constantObject);
    }

    public String getEnumConstant(String enumClassName, String enumFieldName) {
        EnumConstantObject constantObject = enumConstants.get(enumClassName);
        if(constantObject != null) {
            String value = constantObject.getValue(enumFieldName);
            // An unknown field and an unknown enum class both yield an empty string, so callers
            // cannot tell them apart from an empty constant.
            return value == null ? "" : value;
        }
        return "";
    }

    public EnumConstantObject findEnum(String enumName) {
        return enumConstants.get(enumName);
    }

    public void mergeAnonymousClass() {
        // Matches names ending in $digits with at least two $-free segments before. For
        // "a.Foo$run$1", group 1 is "a.Foo" and group 2 is "run"; for "a.Foo$run$x$2", the extra
        // "$x" falls in group 3 and is ignored.
        Pattern anonymousClassPattern = Pattern.compile("([^$]+)\\$([^$]+)(\\$[^$]+)*\\$\\d+");

        Iterator<Map.Entry<String, ClassObject>> entryIt = classNodes.entrySet().iterator();
        while(entryIt.hasNext()) {
            Map.Entry<String, ClassObject> entry = entryIt.next();
            ClassObject classObject = entry.getValue();
            Matcher matcher = anonymousClassPattern.matcher(classObject.getClassName());
            if(!matcher.matches()) {
                continue;
            }
            String parentClassName = matcher.group(1);
            String methodName = matcher.group(2);
            ClassObject parentClass = classNodes.get(parentClassName);
            // Only the first method with that name receives the anonymous class, so with overloads
            // the owner is whichever overload the method list yields first.
            parentClass.getMethods().stream().filter(m -> m.getMethodName().equals(methodName))
                    .findFirst().ifPresent(method -> {
                        classObject.setAnonymousClass(true);
                        method.appendAnonymousClass(classObject);
                    });

            // The entry is removed whether or not a method matched. Removing through the iterator
            // avoids a ConcurrentModificationException while walking the map.
            entryIt.remove();
        }
    }

    /**
     * 父类查子类的工具类
     */
    class ChildClassUtil {
        /**
         * Keyed by parent class name, with each value listing the direct subclasses. Classes with
         * a null parent are grouped under the null key, which HashMap allows.
         */
        private Map<String, List<ClassObject>> childrenMap = new HashMap<>();

        public ChildClassUtil(Map<String, ClassObject> classNodes) {
            for(ClassObject classObject : classNodes.values()) {
                List<ClassObject> children = childrenMap.get(classObject.getParent());
                if(children == null) {
                    children = new ArrayList<>();
                }
                children.add(classObject);
                childrenMap.put(classObject.getParent(), children);
            }
        }

        public List<ClassObject> getChildren(ClassObject classObject) {
            List<ClassObject> children = childrenMap.get(classObject.getClassName());
            if(children == null) {
                // A fresh empty list is returned for leaf classes, so callers can iterate without
                // a null check.
                children = new ArrayList<>();
            }
            return children;
        }
    }

}
