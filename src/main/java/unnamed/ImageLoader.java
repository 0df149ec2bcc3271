package unnamed;

/**
 * The image loader, as the screens that show one image in an ImageView reach it.
 */
public class ImageLoader {

    public static Picasso getInstance() {
        return Picasso.get();
    }
}
