package edu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * WeChat hands its answer to an auth request to this screen (as <package>.wxapi.WXEntryActivity).
 * The result stays in resultCode (0 = granted, -2 = cancelled; -9527 = nothing pending) and
 * authCode until the asking screen reads them in onResume.
 */
public class WXEntryActivity extends Activity {
    public static int resultCode = -9527;
    public static String authCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onResp(getIntent());
    }

    public final void onResp(Intent resp) {
        resultCode = resp.getIntExtra("_wxapi_baseresp_errcode", -1);
        authCode = resp.getStringExtra("_wxapi_sendauth_resp_token");
        finish();
    }
}
