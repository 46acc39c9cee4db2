/*
 * Models one scanned method as a node in a call graph, holding its identity, annotations, callees,
 * used fields, possible exceptions and a flag for whether it reaches SQL. Callees arrive through
 * addCallee, are copied in from anonymous classes, or are spliced in by inlineMethod, and execSql
 * is raised on each of these paths. Annotations feed the chapter set, the Doc text and the
 * children-visibility flag as they are added. takeDbOperations later folds procedure and table
 * callees into one database operation per object name.
 */
package live.document.scanner;

import com.happy3w.java.ext.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import live.document.annotation.Chapter;
import live.document.annotation.Doc;
import live.document.annotation.HideChildren;

public class MethodObject implements LogicObject {
    /**
     * Built only by the first two constructors as className.methodName, plus .methodDesc when the
     * descriptor has text; for example "a.B", "run" and "()V" give "a.B.run.()V", while an empty
     * descriptor gives "a.B.run".
     */
    private String methodCode;

    private int modifiers;
    private String className;
    private String methodName;

    private String methodDesc;
    private String signature;
    /**
     * Doc value. It comes from the Doc annotation.
     */
    private String document = "";
    /**
     * Cleared when the method carries the HideChildren annotation.
     */
    private boolean childrenVisible = true;
    private List<AnnotationObject> annotations = new ArrayList<>();
    private List<LogicObject> callees = new ArrayList<>();
    private List<FieldObject> usedFields = new ArrayList<>();
    /**
     * Exceptions this method may throw.
     */
    private List<ExceptionObject> exceptions = new ArrayList<>();
    /**
     * Chapter list.
     */
    private Set<String> chapters = new HashSet<>();

    private boolean execSql;



    /**
     * Stays null until the first appendAnonymousClass call, so getAnonymousClasses can return
     * null.
     */
    private List<ClassObject> anonymousClasses;


    public MethodObject(String className, String methodName, String methodDesc) {
        this.className = className;
        this.methodName = methodName;
        this.methodDesc = methodDesc;

        StringBuilder codeBuilder = new StringBuilder().append(className).append('.').append(methodName);
        if(StringUtils.hasText(methodDesc)) {
            codeBuilder.append('.').append(methodDesc);
        }

        this.methodCode = codeBuilder.toString();
    }

    public MethodObject(String className, String methodName, String methodDesc, String signature) {
        this(className, methodName, methodDesc);
        this.signature = signature;
    }

    /**
     * Unlike the other constructors, this one leaves methodCode and signature null, so getCode and
     * getMethodCode return null for such objects.
     */
    public MethodObject(Class<?> aClass, Method aMethod, String methodDesc) {
        this.className = aClass.getName();
        this.methodDesc = methodDesc;
        this.methodName = aMethod.getName();
    }



    /**
     * Each method of the anonymous class passes its callees through addCallee, so duplicates are
     * skipped and a CallSqlObject among them raises execSql on this method.
     */
    public void appendAnonymousClass(ClassObject clazz) {
        if(anonymousClasses == null){
            anonymousClasses = new ArrayList<>();
        }
        anonymousClasses.add(clazz);
        for(MethodObject m : clazz.getMethods()){
            mergeMethod(m);
        }
    }

    /**
     * Only callees are merged; the other method's fields, exceptions and annotations are not
     * copied.
     */
    private void mergeMethod(MethodObject other) {
        for (LogicObject callee : other.getCallees()) {
            addCallee(callee);
        }
    }


    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getMethodDesc() {
        return methodDesc;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // Uses an underscore before the descriptor, so it differs from methodCode, and a null
        // descriptor prints as "null".
        return className + "." + methodName + "_" + methodDesc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison, so an instance of a subclass never equals a plain MethodObject.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MethodObject that = (MethodObject) o;
        // Equality ignores methodCode and annotations.
        return className.equals(that.className)
                && methodName.equals(that.methodName)
                && Objects.equals(methodDesc, that.methodDesc);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects share a hash.
        return Objects.hash(className, methodName, methodDesc);
    }

    @Override
    public String getCode() {
        return methodCode;
    }

    /**
     * isAssignableFrom also admits subclasses of calleeType, and the unchecked cast relies on that
     * filter.
     */
    public <T> Stream<T> calleeStream(Class<T> calleeType) {
        return callees.stream()
                .filter(callee -> calleeType.isAssignableFrom(callee.getClass()))
                .map(callee -> (T) callee);
    }

    /**
     * The checker runs after the cast, so it only sees callees already narrowed to calleeType.
     */
    public <T> Stream<T> calleeStream(Class<T> calleeType, Predicate<T> checker) {
        return callees.stream()
                .filter(callee -> calleeType.isAssignableFrom(callee.getClass()))
                .map(callee -> (T) callee)
                .filter(checker);
    }

    /**
     * Return field list which this method uses.
     *
     * @return field list.
     */
    public List<FieldObject> getUsedFields() {
        return usedFields;
    }

    public void addCallee(LogicObject callee) {
        // contains relies on each callee's equals, so a MethodObject with the same class, name and
        // descriptor is added only once.
        if (!callees.contains(callee)) {
            callees.add(callee);
            if (callee instanceof CallSqlObject) {
                execSql = true;
            }
        }
    }

    /**
     * Fields whose owning class name starts with "java." are dropped; there is no duplicate check
     * here, so the same field can be recorded more than once.
     */
    public void addCallee(FieldObject fieldObject) {
        if (!fieldObject.getClassName().startsWith("java.")) {
            this.usedFields.add(fieldObject);
        }
    }

    public String getFullName() {
        return className + "." + methodName;
    }



    public Set<String> getChapters() {
        return chapters;
    }

    /**
     * Get exception list this method may cause.
     * @return list to ExceptionObject.
     */
    public List<ExceptionObject> getExceptions() {
        return exceptions;
    }

    /**
     * Get exceptions which are rule exceptions.
     *
     * @return return ExceptionObject list.
     */
    public List<ExceptionObject> getRuleExceptions() {
        // Builds a new filtered list on each call; changing it does not change the stored
        // exceptions.
        return exceptions.stream().filter(ExceptionObject::isExceptionRule).collect(Collectors.toList());
    }

    public void addException(ExceptionObject exceptionObject) {
        this.exceptions.add(exceptionObject);
    }

    public String getDocument() {
        return document;
    }

    public List<AnnotationObject> getAnnotations() {
        return annotations;
    }

    public void addAnnotations(List<AnnotationObject> annotations) {
        annotations.stream().forEach(this::addAnnotation);
    }

    public void addAnnotation(AnnotationObject annotationObject) {
        // The Chapter value is cast to a raw List and every entry joins the set, so a chapter
        // named twice is kept once.
        if (Chapter.class.getName().equals(annotationObject.getFullClassName())) {
            List value = (List) annotationObject.getValue("value");
            chapters.addAll(value);
        }

        annotations.add(annotationObject);

        if (Doc.class.getName().equals(annotationObject.getFullClassName())) {
            // A later Doc annotation overwrites the text set by an earlier one.
            document = annotationObject.getValue("value").toString();
        }

        if (HideChildren.class.getName().equals(annotationObject.getFullClassName())) {
            childrenVisible = false;
        }
    }

    public boolean isChildrenVisible() {
        return childrenVisible;
    }

    public boolean isAnnotatedMethod() {
        // The document defaults to "", so this is false until a Doc annotation with non-empty text
        // is added.
        return getDocument() != null && getDocument().length() > 0;
    }

    private DbOperationTypeEnum tableOpToDbOpType(DbTableOperationEnum t) {
        // Only Query maps to READ; every other table operation counts as WRITE.
        return DbTableOperationEnum.Query == t ? DbOperationTypeEnum.READ : DbOperationTypeEnum.WRITE;
    }

    private DbOperation visitTableObjToDbOperation(VisitTableObject visitTableObject) {
        DbOperationTypeEnum opType = tableOpToDbOpType(visitTableObject.getOperation());
        return new DbOperation(
                visitTableObject.getTableName(),
                DbObjectTypeEnum.TABLE,
                opType
        );
    }

    /**
     * Callees that are neither procedure calls nor table visits map to null and are filtered out;
     * the rest are grouped by name and each group is merged. For example, a query and an update on
     * the same table form one group of two passed to mergeDbOperation. The result order follows
     * the grouping map and is not fixed.
     */
    public List<DbOperation> takeDbOperations() {
        return callees.stream()
                .map(c -> {
                    if (c instanceof CallProcedureObject) {
                        CallProcedureObject callProcedureObject = (CallProcedureObject) c;

                        return new DbOperation(
                                callProcedureObject.getProcedure(),
                                DbObjectTypeEnum.PROCEDURE_FUNCTION,
                                DbOperationTypeEnum.CALL
                        );

                    } else if (c instanceof VisitTableObject) {
                        return visitTableObjToDbOperation((VisitTableObject) c);
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.groupingBy(DbOperation::getName))
                .values()
                .stream()
                .map(DbOperation::mergeDbOperation)
                .collect(Collectors.toList());
    }

    public boolean isLambda() {
        // Matches only on the "lambda$" name prefix.
        return methodName.startsWith("lambda$");
    }

    public void inlineMethod(MethodObject methodToInline) {
        String methodCodeToInline = methodToInline.getMethodCode();
        // The loop walks backwards so that removing an entry and inserting a list at that index
        // never shifts positions still to be visited. For example, with callees [A, X, B] and X
        // matched, X's callees go in at index 1 and the loop goes on at index 0. Every match
        // appends the inlined method's exceptions again, so two matches add them twice.
        for (int index = callees.size() - 1; index >= 0; index--) {
            LogicObject callee = callees.get(index);
            if (Objects.equals(callee.getCode(), methodCodeToInline)) {
                callees.remove(index);
                // Inserted directly rather than through addCallee, so no duplicate check runs;
                // this is why execSql is copied separately below.
                callees.addAll(index, methodToInline.getCallees());

                if (methodToInline.isExecSql()) {
                    this.execSql = true;
                }

                exceptions.addAll(methodToInline.getExceptions());
            }
        }
    }

    public String getMethodCode() {
        return methodCode;
    }

    public int getModifiers() {
        return modifiers;
    }

    public void setModifiers(int modifiers) {
        this.modifiers = modifiers;
    }

    @Override
    public List<LogicObject> getCallees() {
        return callees;
    }

    public void setCallees(List<LogicObject> callees) {
        // Replaces the list reference without recomputing execSql.
        this.callees = callees;
    }

    public boolean isExecSql() {
        return execSql;
    }

    public List<ClassObject> getAnonymousClasses() {
        return anonymousClasses;
    }
}
