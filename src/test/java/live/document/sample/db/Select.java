package live.document.sample.db;

/**
 * Sample annotation whose value the SQL settings read as SQL text.
 */
public @interface Select {
    String value();
}
