/*
 * Adds key, token and avatar to BindResult; PickedImageCallback forwards all three.
 */
package unnamed;

public class UploadResponse extends BindResult {
    public String key;
    public String token;
    public String avatar;
}
