package unnamed;

/**
 * One paper of the paper list (key "f5bf48aa40cad789"): its id and its title.
 */
public class Paper {
    public int id;
    public String title;
}
