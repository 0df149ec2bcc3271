/*
 * A server result that also carries the list of orders.
 */
package unnamed;

import java.util.List;

public class OrderListResponse extends BindResult {
    public List<Order> list;
}
