/*
 * A plain data record of one order: title, trade number, dates, days, price and status.
 */
package unnamed;

public class Order {
    public String title;
    public String tradeNo;
    public String buyDate;
    public String validUntil;
    public int days;
    public int priceCents;
    public int status;
}
