// Stand-in for the WeChat SDK's share message (stand-in, see README)
package unnamed;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the WeChat SDK's share message (WXMediaMessage holding a WXWebpageObject): title,
 * description, thumbnail and web page that WeChatAuth hands to WeChat.
 */
public class WxShareMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public String webPageUrl;

    // The caller recycles the bitmap right after, so it is compressed at once.
    public void setThumbImage(final Bitmap bitmap) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        this.thumbData = out.toByteArray();
    }

    public void setThumb(final Bitmap bitmap) {
        setThumbImage(bitmap);
    }

    public void setWebPage(final String url, final String extInfo, final String canvasPageXml) {
        this.webPageUrl = url;
    }

    public void setWebPageUrl(final String url, final String extInfo, final String canvasPageXml) {
        setWebPage(url, extInfo, canvasPageXml);
    }

    public void setLink(final String url, final String extInfo, final String canvasPageXml) {
        setWebPage(url, extInfo, canvasPageXml);
    }
}
