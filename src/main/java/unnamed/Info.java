package unnamed;

/**
 * One news item of the list the server sends.
 */
public class Info {
    public String title;
    public String url;
}
