/*
 * Sample exception whose RuleException mark makes the scanner flag its creations as rule
 * exceptions.
 */
package live.document.sample;

import live.document.annotation.RuleException;

@RuleException
public class OrderRuleException extends RuntimeException {
    public OrderRuleException(String message) {
        super(message);
    }
}
