/*
 * A server result with goods, order, price and payment fields.
 */
package unnamed;

public class PayResult extends BindResult {
    public String goodsName;
    public long orderId;
    public int days;
    public int priceCents;
    public int totalCents;
    public int payType;
    public String payUrl;
}
