// Stand-in for the WeChat SDK's shared preferences of the WeChat app (stand-in, see README)
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the WeChat SDK's MMSharedPreferences: reads a value that the WeChat app shares
 * through its content provider. Without WeChat (no provider) the default is returned.
 */
public class PrefsStore {
    public final Context context;

    public String getString(final String key, final String defValue) {
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(
                    Uri.parse("content://com.tencent.mm.sdk.comm.provider/sharedPref"),
                    new String[] {"_id", "key", "type", "value"}, "key = ?", new String[] {key}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defValue;
    }

    public PrefsStore(final Context context) {
        this.context = context;
    }
}
