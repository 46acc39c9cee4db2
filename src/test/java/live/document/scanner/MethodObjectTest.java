/*
 * Checks the data each MethodObject collects from a scan. This covers documents and chapters taken
 * from its own annotations or from the interface, exceptions with their message text and rule
 * flag, and SQL text pushed before configured execute methods or held in annotations. Other tests
 * build MethodObjects by hand to check how database operations fold by name, how callees are
 * keyed, and how DbOperation.mergeDbOperation combines operation types.
 */
package live.document.scanner;

import static live.document.scanner.Samples.PACKAGE;
import static live.document.scanner.Samples.method;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import live.document.scanner.asm.VisitConfig;

import org.junit.jupiter.api.Test;

class MethodObjectTest {

    @Test
    void documentedRootMethodsTakeInterfaceDocsOnlyWithoutTheirOwn() throws IOException {
        CallGraph graph = Samples.scan(VisitConfig.builder().build().normalize());
        MethodObject greet = method(graph, "PoliteGreeter", "greet");
        MethodObject bye = method(graph, "PoliteGreeter", "bye");

        assertEquals("Greets a person", greet.getDocument());
        // Chapters come back as a set, so their order in the annotation does not count.
        assertEquals(Set.of("welcome", "people"), greet.getChapters());
        assertTrue(greet.isChildrenVisible());
        assertEquals("Own goodbye", bye.getDocument());
        assertEquals(Set.of("farewell"), bye.getChapters());
        // HideChildren on bye turns off the visibility of its children.
        assertFalse(bye.isChildrenVisible());
        // Only greet and bye, both documented, are root methods; the constructor and describe are
        // not.
        assertEquals(Set.of(greet, bye), Set.copyOf(graph.findClass(PACKAGE + "PoliteGreeter").findRootMethods()));
    }

    @Test
    void exceptionsCarryTheirLineTextAndRuleFlag() throws IOException {
        CallGraph graph = Samples.scan(VisitConfig.builder().build().normalize());
        MethodObject place = method(graph, "OrderService", "place");

        // The expected messages follow the order in which place creates the exceptions, and the
        // enum-named message holds the constant's joined constructor text.
        assertEquals(List.of(PACKAGE + "OrderRuleException: negative count",
                PACKAGE + "OrderRuleException: order is empty | E01",
                "java.lang.IllegalStateException: too many"),
                place.getExceptions().stream().map(e -> e.getExceptionClassName() + ": " + e.getMessage())
                        .collect(Collectors.toList()));
        // IllegalStateException has no RuleException mark, so only the first two exceptions count
        // as rule exceptions.
        assertEquals(List.of(place.getExceptions().get(0), place.getExceptions().get(1)), place.getRuleExceptions());
    }

    @Test
    void sqlPushedBeforeExecuteCallsAndHeldInAnnotations() throws IOException {
        CallGraph graph = Samples.scan(Samples.sqlConfig());
        MethodObject load = method(graph, "OrderService", "load");

        // "jdbi " is cut from the pushed text, and a *call method puts "call " first.
        assertEquals(List.of("select * from orders", "call \nrefresh_orders"), sqls(load));
        assertTrue(load.isExecSql());
        // count calls nothing, so its only SQL comes from the Select value.
        assertEquals(List.of("select count(*) from orders"), sqls(method(graph, "OrderService", "count")));
    }

    private static List<String> sqls(MethodObject method) {
        return method.calleeStream(CallSqlObject.class).map(CallSqlObject::getSql).collect(Collectors.toList());
    }

    @Test
    void dbOperationsAreOnePerName() {
        MethodObject save = new MethodObject("a.Orders", "save", "()V");
        // The read and the insert on orders fold into READ_WRITE, the delete alone on items gives
        // WRITE, and the procedure gives CALL. The plain SQL callee adds no entry.
        save.addCallee(new VisitTableObject("orders", DbTableOperationEnum.Query));
        save.addCallee(new VisitTableObject("orders", DbTableOperationEnum.Insert));
        save.addCallee(new VisitTableObject("items", DbTableOperationEnum.Delete));
        save.addCallee(new CallProcedureObject("refresh", List.of()));
        save.addCallee(new CallSqlObject("select 1"));

        // Collectors.toMap throws on a duplicate key, so this also checks that there is one
        // operation per name.
        assertEquals(Map.of("orders", DbOperationTypeEnum.READ_WRITE, "items", DbOperationTypeEnum.WRITE,
                "refresh", DbOperationTypeEnum.CALL),
                save.takeDbOperations().stream()
                        .collect(Collectors.toMap(DbOperation::getName, DbOperation::getOperationType)));
    }

    @Test
    void calleeWithoutDescriptorIsKeptBesideOneWithIt() {
        MethodObject run = new MethodObject("a.Orders", "run", "()V");
        run.addCallee(new MethodObject("a.Db", "save", "()V"));
        // A null descriptor keeps this callee apart from the one with "()V", so both are kept.
        run.addCallee(new MethodObject("a.Db", "save", null));

        assertEquals(2, run.getCallees().size());
    }

    @Test
    void mergeCombinesOnlyReadWithWriteOnATable() {
        // WRITE followed by READ on one table gives READ_WRITE, while two WRITEs stay WRITE.
        assertEquals(DbOperationTypeEnum.READ_WRITE, merge(table(DbOperationTypeEnum.WRITE), table(DbOperationTypeEnum.READ)));
        assertEquals(DbOperationTypeEnum.WRITE, merge(table(DbOperationTypeEnum.WRITE), table(DbOperationTypeEnum.WRITE)));
        // A procedure first is kept as it is.
        assertEquals(DbOperationTypeEnum.CALL,
                merge(new DbOperation("t", DbObjectTypeEnum.PROCEDURE_FUNCTION, DbOperationTypeEnum.CALL),
                        table(DbOperationTypeEnum.READ)));
        // An empty list merges to null.
        assertNull(DbOperation.mergeDbOperation(List.of()));
    }

    /**
     * Every helper operation is on table t, so the merges always combine operations on the same
     * name.
     */
    private static DbOperation table(DbOperationTypeEnum type) {
        return new DbOperation("t", DbObjectTypeEnum.TABLE, type);
    }

    private static DbOperationTypeEnum merge(DbOperation... operations) {
        return DbOperation.mergeDbOperation(List.of(operations)).getOperationType();
    }
}
