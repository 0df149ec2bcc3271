package unnamed;

/**
 * A signed-in session: mobile number, user id, token, the chosen bank (0 = none) and its version,
 * gender ("se"), WeChat binding, nickname and avatar id.
 */
public class LoginInfo extends BindResult {
    public long mo;
    public int userId;
    public String token;
    public int categoryId;
    public int version;
    public int sessionCode;
    public String loginType;
    public String nickname;
    public String avatar;

    // -2: the saved sign-in was rejected
    public boolean rsError() {
        return this.r == -2;
    }
}
