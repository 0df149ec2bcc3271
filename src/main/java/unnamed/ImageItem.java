/*
 * A list entry of a type, an icon resource and a text; only badgeVisible can change after
 * construction.
 */
package unnamed;

public class ImageItem {
    public final int type;
    public final int iconRes;
    public final String text;
    public boolean badgeVisible;

    public ImageItem(final int type, final int iconRes, final String text, final boolean badgeVisible) {
        this.type = type;
        this.iconRes = iconRes;
        this.text = text;
        this.badgeVisible = badgeVisible;
    }
}
