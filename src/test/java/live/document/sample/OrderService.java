/*
 * Sample service that gives the scanner three kinds of input: exceptions with literal or
 * enum-named messages, SQL text passed to Db calls, and SQL held in a Select annotation.
 */
package live.document.sample;

import live.document.sample.db.Db;
import live.document.sample.db.Select;

public class OrderService {
    public void place(int count) {
        if (count < 0) {
            throw new OrderRuleException("negative count");
        }
        if (count == 0) {
            // The message text comes from the constructor arguments of the EMPTY constant.
            throw new OrderRuleException(ErrorEnum.EMPTY.name());
        }
        if (count > 100) {
            throw new IllegalStateException("too many");
        }
    }

    public void load() {
        Db.execute("jdbi select * from orders");
        Db.call("refresh_orders");
    }

    @Select("select count(*) from orders")
    public int count() {
        return 0;
    }
}
