/*
 * Kind of database object an operation targets: a table or a stored procedure/function.
 */
package live.document.scanner;

public enum  DbObjectTypeEnum {
    TABLE,
    PROCEDURE_FUNCTION
}
