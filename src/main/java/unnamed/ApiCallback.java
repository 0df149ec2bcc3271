/*
 * Downloads the whole question bank and installs it locally. onRaw runs on the HTTP worker: it
 * streams the body into memory while posting progress, then parses the JSON twice. The first parse
 * reads it as BindResult for the result code, the second as a tree for the data. Tables n and t
 * are then swapped in one transaction. Every UI step (progress, error, or the move to the home
 * screen) is posted to the main thread, while onFailure only dismisses the loader and shows a
 * network error.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import edu.MainActivity;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The bank download: its version (v) and the rows of tables n and t, each row an object keyed by
 * column. The rows replace those of the previous bank, the version goes to c.tv, then the home
 * screen opens.
 */
public class ApiCallback extends Callback {
    public final LoadingView loadingView;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        this.loadingView.dismiss();
        AppUtils.showNetworkError(this.loadingView.activity);
    }

    // worker thread
    @Override
    public void onRaw(final Call call, final Response response) throws IOException {
        final ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            // Thrown rather than handled here; per Callback, an IOException from onRaw ends in
            // onFailure.
            throw new IOException("HTTP " + response.code());
        }
        // OkHttp gives -1 when the length is unknown. Then done never equals total, and progress
        // is only shown every 16 KB.
        final long total = body.contentLength();
        final InputStream in = body.byteStream();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        long shown = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            final long done = out.size();
            // Throttles UI posts to about one per 16 KB, plus one when the last byte of a known
            // length arrives. For example, with total 40000 and full 8 KB reads, posts go out at
            // 16384, 32768 and 40000.
            if (done - shown >= 16384 || done == total) {
                shown = done;
                this.loadingView.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // done and total are captured per post, so each Runnable shows the count
                        // of its own moment.
                        loadingView.showProgress(done, total);
                    }
                });
            }
        }
        final String json = out.toString("UTF-8");
        final BindResult result = JsonUtil.fromJson(json, BindResult.class);
        final JsonObject bank = JsonUtil.fromJson(json, JsonObject.class);
        if (result == null || result.getResult() != 0 || bank == null) {
            this.loadingView.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.dismiss();
                    AppUtils.showErrorToast(loadingView.activity, result);
                }
            });
            return;
        }
        final SQLiteDatabase db = DbHelper.instance().getWritableDatabase();
        // Deletes, inserts and the version write share one transaction. If any of them throws,
        // endTransaction runs without setTransactionSuccessful and rolls back, so the old bank
        // stays.
        db.beginTransaction();
        try {
            db.delete("n", null, null);
            db.delete("t", null, null);
            insertRows(db, "n", bank.getAsJsonArray("n"));
            insertRows(db, "t", bank.getAsJsonArray("t"));
            final ContentValues version = new ContentValues();
            version.put("i", "tv");
            version.put("d", bank.get("v").getAsString());
            // i is the primary key of c, so replace overwrites the "tv" row rather than adding a
            // second one.
            db.replace("c", null, version);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        this.loadingView.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.dismiss();
                MainActivity.start(loadingView.activity);
                ActivityStack.finishAll();
            }
        });
    }

    /**
     * Copies each object's keys to columns unchanged, so the JSON key names must match the table's
     * columns. SQLiteDatabase.insert returns -1 instead of throwing, so a row the table rejects is
     * skipped.
     */
    public static void insertRows(final SQLiteDatabase db, final String table, final JsonArray rows) {
        for (final JsonElement row : rows) {
            final ContentValues values = new ContentValues();
            for (final Map.Entry<String, JsonElement> column : row.getAsJsonObject().entrySet()) {
                final JsonElement value = column.getValue();
                if (value.isJsonNull()) {
                    values.putNull(column.getKey());
                } else if (((JsonPrimitive) value).isNumber() && value.getAsString().matches("-?\\d+")) {
                    values.put(column.getKey(), value.getAsLong());
                } else {
                    values.put(column.getKey(), value.getAsString());
                }
            }
            db.insert(table, null, values);
        }
    }

    public ApiCallback(final HttpClient httpClient, final LoadingView loadingView) {
        this.loadingView = loadingView;
    }
}
