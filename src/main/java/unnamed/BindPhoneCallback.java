package unnamed;

import edu.ProfileEditActivity;

/** Binding a phone to a WeChat-only account answers as a phone change does. */
public class BindPhoneCallback extends ChangePhoneCallback {
    public BindPhoneCallback(final ProfileEditActivity activity, final String phone) {
        super(activity, phone);
    }
}
