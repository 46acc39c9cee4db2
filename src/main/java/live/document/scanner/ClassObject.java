/*
 * Models one scanned class: its name and package, parent and interface names, methods, fields,
 * annotations, size, source file and module. Methods and fields are added one by one; newMethod
 * and addMethod skip a method already held, looked up through findMethod. The gathered data feeds
 * queries such as the root documented methods, all supertypes, and the set of other classes this
 * one depends on via fields and method callees. inlineLambda then folds lambda methods into the
 * remaining methods and drops them from the list. Equality and hashing use only the fully
 * qualified class name.
 */
package live.document.scanner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import live.document.annotation.RuleException;

public class ClassObject {
    private String packageName;
    private String parent;
    private String className;
    private List<MethodObject> methods = new ArrayList<>();
    private List<FieldObject> fields = new ArrayList<>();
    private List<AnnotationObject> annotations = new ArrayList<>();
    private int lineOfCode;
    private String sourceFileName;
    private List<String> interfaces = new ArrayList<>();
    private boolean interfaceObject = false;
    //module belong to
    private String module = "";
    private boolean isAnonymousClass;

    public ClassObject(String className) {
        // Package is the text before the last dot, so "a.b.Foo" gives "a.b"; a name with no dot
        // gets an empty package.
        this.packageName = className.indexOf(".") > -1 ? className.substring(0, className.lastIndexOf(".")) : "";
        this.className = className;
    }

    public ClassObject(String className, String parent, String module) {
        this(className);
        this.parent = parent;
        this.module = module;
    }

    public Collection<MethodObject> getMethods() {
        return this.methods;
    }

    /**
     * Collects every method with this name, so all overloads are returned; the list is empty when
     * none match.
     */
    public List<MethodObject> findMethod(String methodName) {
        return methods.stream()
                .filter(m -> m.getMethodName().equals(methodName))
                .collect(Collectors.toList());
    }

    public MethodObject findMethod(Predicate<MethodObject> predicate) {
        // Scans in insertion order and returns the first match, or null when nothing matches.
        for (MethodObject method : methods) {
            if (predicate.test(method)) {
                return method;
            }
        }
        return null;
    }

    public MethodObject findSameDescMethod(MethodObject methodObject) {
        // Matches on name plus descriptor; Objects.equals lets a null descriptor match only
        // another null.
        return findMethod(method -> Objects.equals(method.getMethodName(), methodObject.getMethodName()) &&
                Objects.equals(method.getMethodDesc(), methodObject.getMethodDesc()));
    }

    public MethodObject findMethod(MethodObject methodObject) {
        return findMethod(methodObject::equals);
    }

    public String getClassName() {
        return className;
    }

    public String getPackageName() {
        return packageName;
    }

    public MethodObject newMethod(String methodName, String methodDesc) {
        // Builds a candidate and returns the already stored equal method if there is one, so the
        // caller always gets the instance held in the list.
        MethodObject mo = new MethodObject(className, methodName, methodDesc);
        final MethodObject existingMethod = findMethod(mo);
        if (existingMethod == null) {
            methods.add(mo);
        } else {
            mo = existingMethod;
        }
        return mo;

    }

    public synchronized void addMethod(MethodObject methodObject) {
        // Adds only when no equal method is stored yet; an existing one is kept and the argument
        // is dropped.
        final MethodObject existingMethod = findMethod(methodObject);
        if (existingMethod == null) {
            methods.add(methodObject);
        }
    }

    public synchronized void addField(FieldObject fieldObject) {
        // A field with a full definition first removes an equal entry so it takes that place; any
        // other field is appended even if an equal one is already present.
        if (fieldObject.hasFullDefinition()) {
            fields.remove(fieldObject);
        }
        fields.add(fieldObject);
    }

    public List<FieldObject> getFields() {
        return fields;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ClassObject that = (ClassObject) o;
        // Only className is compared, matching hashCode, so two objects for the same class name
        // are treated as one in sets and maps.
        return className.equals(that.className);
    }

    @Override
    public int hashCode() {
        return Objects.hash(className);
    }

    @Override
    public String toString() {
        return "ClassObject{" +
                "className='" + className + '\'' +
                '}';
    }

    public String getSimpleName() {
        // Simple name is the part after the last dot, e.g. "a.b.Foo" gives "Foo".
        return className.indexOf(".") > -1 ? className.substring(className.lastIndexOf(".") + 1) : className;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getParent() {
        return parent;
    }

    public List<AnnotationObject> getAnnotations() {
        return annotations;
    }

    public void addAnnotation(AnnotationObject annotationObject) {
        this.annotations.add(annotationObject);
    }

    public void setLineOfCode(int lineOfCode) {
        this.lineOfCode = lineOfCode;
    }

    public int getLineOfCode() {
        return this.lineOfCode;
    }

    private boolean isAnnotatedMethod(MethodObject methodObject) {
        // A method counts as annotated when it carries a non-empty document string.
        return methodObject.getDocument() != null && methodObject.getDocument().length() > 0;
    }

    public List<MethodObject> findRootMethods() {
        // Root methods must be both documented and listed under at least one chapter.
        return methods.stream()
                .filter(this::isAnnotatedMethod)
                .filter(m -> !m.getChapters().isEmpty())
                .collect(Collectors.toList());
    }

    public Stream<String> allSuperClasses() {
        // Yields the parent first, then interfaces in the order added; a null parent is filtered
        // out.
        return Stream.concat(Stream.of(parent), interfaces.stream())
                .filter(Objects::nonNull);
    }

    public void setSourceFileName(String sourceFileName) {
        this.sourceFileName = sourceFileName;
    }

    public String getSourceFileName() {
        return sourceFileName;
    }

    public void addInterfaces(String[] interfaces) {
        for (String anInterface : interfaces) {
            // Turns slash-separated names such as "java/util/List" into "java.util.List", the form
            // isImplementInterface compares against.
            this.interfaces.add(anInterface.replace("/", "."));
        }
    }

    public boolean isImplementInterface(String interfaceName) {
        // Exact match against directly declared interfaces only; interfaces inherited through the
        // parent are not seen.
        return this.interfaces.contains(interfaceName);
    }

    public boolean isInterfaceObject() {
        return interfaceObject;
    }

    public void setInterfaceObject(boolean interfaceObject) {
        this.interfaceObject = interfaceObject;
    }

    public List<String> getInterfaces() {
        return interfaces;
    }

    /**
     * 获取所有依赖
     *
     * @return 依赖列表
     */
    public Set<String> getAllDependencies() {
        // The set removes duplicates; references to this class itself are skipped in both fields
        // and callees.
        final Set<String> results = new HashSet<>();
        for (FieldObject field : fields) {
            if (!className.equals(field.getClassName())) {
                results.add(field.getClassName());
            }
        }

        methods.stream()
                .flatMap(methodObj -> methodObj.calleeStream(MethodObject.class))
                .map(callee -> callee.getClassName())
                .filter(calleeClassName -> !className.equals(calleeClassName))
                .forEach(results::add);
        return results;
    }

    public boolean isEnum(){
        // True only when the direct parent is java.lang.Enum.
        return Objects.equals(parent,Enum.class.getName());
    }

    /**
     * 是否是规则异常
     */
    public boolean isRuleException(){
        // Compares each annotation's full type name with the RuleException annotation's name.
        final String ruleExceptionName = RuleException.class.getName();
        return annotations.stream()
                .filter(a->ruleExceptionName.equals(a.getFullClassName()))
                .findAny()
                .isPresent();
    }

    /**
     * 合并lambda表达式，将lambda内联到原始方法中
     */
    public void inlineLambda() {
        // Removal goes through the iterator, since removing from the list inside this loop would
        // throw ConcurrentModificationException.
        Iterator<MethodObject> methodIt = methods.iterator();
        while (methodIt.hasNext()) {
            MethodObject method = methodIt.next();
            if (method.isLambda()) {
                // The lambda is folded into the other methods before it is removed, and methods
                // visited later still receive each earlier lambda's body.
                inlineMethod(method);
                methodIt.remove();
            }
        }
    }

    private void inlineMethod(MethodObject method) {
        // Every method in the list is offered the lambda, including the lambda itself and any
        // lambdas not yet processed.
        for (MethodObject methodObject : methods) {
            methodObject.inlineMethod(method);
        }
    }

    public boolean isAnonymousClass() {
        return isAnonymousClass;
    }

    public void setAnonymousClass(boolean anonymousClass) {
        isAnonymousClass = anonymousClass;
    }
}
