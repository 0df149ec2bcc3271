package unnamed;

/**
 * The base of every server answer: r the result (0 = OK), m the message.
 */
public class BindResult {
    public int r;
    public String m;

    public int getResult() {
        return this.r;
    }

    public String getMsg() {
        return this.m;
    }

    public String getMessage() {
        return this.m;
    }
}
