/*
 * Runs a chat-style feedback thread between the user and support. loadFeedbacks fetches the thread
 * for the current user id, builds a readable time label for each message and refreshes
 * MessageAdapter, which draws the user's messages on the right and replies on the left, as either
 * text or image. Sending text goes through sendFeedback and then reloads the thread. Sending an
 * image checks storage permission, lets the user pick a picture, asks the server for an upload key
 * and token, then shrinks and uploads the picture in uploadImage. userId is shared state:
 * loadFeedbacks sets it, and the send and upload requests reuse it.
 */
package edu;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import unnamed.AppUtils;
import unnamed.Call;
import unnamed.Callback;
import unnamed.DateUtils;
import unnamed.FeedbackItem;
import unnamed.FeedbackListResponse;
import unnamed.HttpClient;
import unnamed.ImageLoader;
import unnamed.InputWatcher;
import unnamed.ItemClickListener;
import unnamed.JsonUtil;
import unnamed.MessageDialog;
import unnamed.StringUtil;
import unnamed.UploadCallback;
import unnamed.UploadResponse;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced as a whole by each successful load; MessageAdapter reads it directly.
     */
    public List<FeedbackItem> feedbackItems = new ArrayList<FeedbackItem>();
    public EditText contentEdit;
    public ListView listView;
    public MessageAdapter adapter;
    public MessageDialog loadingDialog;
    /**
     * Set by loadFeedbacks. sendFeedback and the image request send this value, so they rely on a
     * load having started first, as onCreate ensures.
     */
    public int userId;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds text in the form label_package/versionName_versionCode (model,sdk,release), using
     * fixed version values; CorrectionActivity also sends it as "d". If the package lookup fails,
     * only the device part in parentheses is returned.
     */
    public static String buildUserAgent(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            String label = (String) pm.getApplicationLabel(ai);
            sb.append(label);
            sb.append("_");
            sb.append(context.getPackageName());
            sb.append("/");
            sb.append("2.3.2");
            sb.append("_");
            sb.append(232);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append(" (");
        sb.append(android.os.Build.MODEL + "," + android.os.Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a0:
                String str = StringUtil.getText(contentEdit);
                // Only text messages (kind 0) are sent from here; images go through the separate
                // upload path.
                if (!str.equals("")) {
                    sendFeedback(str, 0);
                } else {
                    AppUtils.showToast(FeedbackActivity.this, "意见反馈内容不能为空");
                }
                break;
            case R.id.ar:
                // Request code 1 links the permission prompt to onRequestPermissionsResult, which
                // opens the same picker once permission is granted.
                if (AppUtils.checkPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                    AppUtils.requestPermissionsCompat(FeedbackActivity.this, permissions, 1);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Request code 2 is the one onActivityResult checks for the picked image.
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.b0:
                hideKeyboard();
                break;
            case R.id.ch:
                // Refresh reloads the whole thread.
                loadFeedbacks();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e);
        showTitle("意见反馈");
        contentEdit = (EditText) findViewById(R.id.ad);
        Button plusButton = (Button) findViewById(R.id.ar);
        Button sendButton = (Button) findViewById(R.id.a0);
        listView = (ListView) findViewById(R.id.c0);
        // The watcher is given both the send and plus buttons.
        contentEdit.addTextChangedListener(new InputWatcher(this, sendButton, plusButton));
        plusButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        findViewById(R.id.b0).setOnClickListener(this);
        TextView refreshButton = (TextView) this.findViewById(R.id.ch);
        refreshButton.setText("刷新");
        refreshButton.setOnClickListener(this);
        // Always-scroll transcript mode keeps the newest messages in view whenever the list
        // changes.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // The dialog must exist before loadFeedbacks runs, because that method shows it at once.
        loadingDialog = MessageDialog.newInstance(this);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(this));
        loadFeedbacks();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        App.settings.getUserId();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty results array, as happens when the prompt is cancelled, is treated as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 2);
            } else {
                AppUtils.showToast(FeedbackActivity.this, "需要开启权限才能使用此功能");
            }
        }
    }

    public final void hideKeyboard() {
        // Focus is cleared before the keyboard is hidden, so the field no longer holds input
        // focus.
        contentEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                String imagePath;
                String authority = uri.getAuthority();
                // A URI with an authority has its file path read from the MediaStore DATA column;
                // a URI without one is treated as a plain file path.
                if (!TextUtils.isEmpty(authority)) {
                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (null == cursor) {
                        AppUtils.showToast(FeedbackActivity.this, "图片没找到");
                        return;
                    }
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // The path is null when the cursor is empty or lacks the DATA column, which
                    // leads to the "cannot get image path" toast below.
                    imagePath = cursor.moveToFirst() && column != -1 ? cursor.getString(column) : null;
                    cursor.close();
                } else {
                    imagePath = uri.getPath();
                }
                if (!TextUtils.isEmpty(imagePath)) {
                    // This request only asks for an upload key and token, with t=2 and i=0 as
                    // fixed values; the image bytes are sent later in uploadImage.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("u", userId);
                    params.put("t", 2);
                    params.put("i", 0);
                    // Copied into a final local so the anonymous callback can capture it.
                    final String imagePath2 = imagePath;
                    HttpClient.getInstance().post("3c095b3d7ecf41ad", params, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            AppUtils.showNetworkError(FeedbackActivity.this);
                        }

                        @Override
                        public void onSuccess(String content) {
                            UploadResponse uploadResponse = JsonUtil.fromJson(content, UploadResponse.class);
                            // A null parse or a non-zero result shows the error and skips the
                            // upload.
                            if (uploadResponse == null || uploadResponse.getResult() != 0) {
                                AppUtils.showErrorToast(FeedbackActivity.this, uploadResponse);
                            } else {
                                uploadImage(FeedbackActivity.this, imagePath2, uploadResponse.key, uploadResponse.token);
                            }
                        }
                    });
                } else {
                    AppUtils.showToast(FeedbackActivity.this, "无法获取图片路径");
                }
            }
        }
    }

    public static void uploadImage(final FeedbackActivity activity, String imagePath, final String imageKey, String uploadToken) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int height = options.outHeight;
        int width = options.outWidth;
        int reqHeight = 800;
        int reqWidth = 480;
        int inSampleSize = 1;
        // Scales toward a 480x800 box. For an image 1200 wide and 1600 high, heightRatio is
        // round(2.0)=2 and widthRatio is round(2.5)=3, so the smaller value 2 is used and the
        // decode comes out about 600x800. Images that already fit keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Use the smaller ratio as the sample size
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        options.inSampleSize = inSampleSize;
        // The second pass decodes real pixels at the chosen sample size; it returns null when the
        // file can't be decoded, which leads to the toast below.
        options.inJustDecodeBounds = false;
        Bitmap bm2 = BitmapFactory.decodeFile(imagePath, options);
        if (bm2 == null) {
            AppUtils.showToast(activity, "图片没找到");
            return;
        }
        // compress
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm2.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, baos);
        // The bitmap is freed once its bytes are in the buffer.
        bm2.recycle();
        byte[] imageBytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // UploadCallback is given the activity and the key so it can handle the finished upload.
        HttpClient.getInstance().upload(imageBytes, imageKey, uploadToken, new UploadCallback(activity, imageKey));
    }

    public final void loadFeedbacks() {
        // userId is read again on every load, so later sends use the current user.
        userId = App.settings.getUserId();
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("u", userId);
        HttpClient.getInstance().get("3965207478e6a58f", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadingDialog.dismissSafely();
                AppUtils.showNetworkError(FeedbackActivity.this);
            }

            @Override
            public void onSuccess(String content) {
                loadingDialog.dismissSafely();
                FeedbackListResponse result = JsonUtil.fromJson(content, FeedbackListResponse.class);
                // A null parse or a non-zero result shows an error and leaves the current list
                // untouched.
                if (result == null || result.getResult() != 0) {
                    AppUtils.showErrorToast(FeedbackActivity.this, result);
                } else {
                    // A null item list also leaves the old messages in place.
                    if (result.items != null) {
                        feedbackItems.clear();
                        feedbackItems.addAll(result.items);
                        final Calendar nowCal = Calendar.getInstance();
                        final String earlyMorning = "凌晨";
                        final String morning = "早上";
                        final String noon = "中午";
                        final String afternoon = "下午";
                        final String night = "晚上";
                        Calendar sendCal = null;
                        for (FeedbackItem item : feedbackItems) {
                            long sendTime = item.time;
                            sendCal = Calendar.getInstance();
                            sendCal.setTimeInMillis(sendTime);
                            String timeText;
                            String hourText;
                            int hour = sendCal.get(Calendar.HOUR_OF_DAY);
                            // Hour buckets are 0–5 early morning, 6–11 morning, 12 noon, 13–17
                            // afternoon and 18–23 evening; the label sits between the date and the
                            // time in the longer patterns.
                            if (hour < 6) {
                                hourText = earlyMorning;
                            } else if (hour < 12) {
                                hourText = morning;
                            } else if (hour == 12) {
                                hourText = noon;
                            } else if (hour < 18) {
                                hourText = afternoon;
                            } else {
                                hourText = night;
                            }
                            String day = "M月d日 " + hourText + "HH:mm";
                            String year = "yyyy年M月d日 " + hourText + "HH:mm";
                            // Labels get shorter the more recent the message is: the same day
                            // shows only HH:mm, the previous day adds a "yesterday" prefix, 2 to 6
                            // days back in the same week shows the weekday name, anything else in
                            // the same year shows month and day, and other years add the year.
                            boolean sameYear = nowCal.get(Calendar.YEAR) == sendCal.get(Calendar.YEAR);
                            if (sameYear) {
                                boolean sameMonth = nowCal.get(Calendar.MONTH) == sendCal.get(Calendar.MONTH);
                                if (sameMonth) {
                                    // The gap is a plain day-of-month difference within one month,
                                    // so a message from the last day of the previous month takes
                                    // the month-and-day branch. Example: if today is the 15th, a
                                    // message sent on the 14th at 09:30 gives 昨天 09:30.
                                    int gap = nowCal.get(Calendar.DAY_OF_MONTH) - sendCal.get(Calendar.DAY_OF_MONTH);
                                    switch (gap) {
                                        case 0:
                                            timeText = DateUtils.format(sendTime, "HH:mm");
                                            break;
                                        case 1:
                                            timeText = StringUtil.newBuilder("昨天 ").append(DateUtils.format(sendTime, "HH:mm")).toString();
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                            boolean sameWeek = sendCal.get(Calendar.WEEK_OF_MONTH) == nowCal.get(Calendar.WEEK_OF_MONTH);
                                            // Sunday is left out of the weekday form. DAY_OF_WEEK
                                            // runs from 1 (Sunday) to 7, so subtracting 1 gives a
                                            // weekNames index from 0.
                                            if (sameWeek && sendCal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                                                String weekName = DateUtils.weekNames[sendCal.get(Calendar.DAY_OF_WEEK) - 1];
                                                timeText = new StringBuilder(15).append(weekName).append(DateUtils.format(sendTime, "HH:mm")).toString();
                                            } else {
                                                timeText = DateUtils.format(sendTime, day);
                                            }
                                            break;
                                        default:
                                            timeText = DateUtils.format(sendTime, day);
                                    }
                                } else {
                                    timeText = DateUtils.format(sendTime, day);
                                }
                            } else {
                                timeText = DateUtils.format(sendTime, year);
                            }
                            item.timeText = timeText;
                        }
                        // Notified only after every item has its time label, so the rows never
                        // show stale text.
                        adapter.notifyDataSetChanged();
                        // Selects the last row so the newest message is shown.
                        listView.setSelection(result.items.size() - 1);
                    }
                }
            }
        });
    }

    /**
     * Reads feedbackItems directly, so notifyDataSetChanged must follow any change to that list.
     */
    public class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return feedbackItems.size();
        }

        @Override
        public Object getItem(int position) {
            return feedbackItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FeedbackActivity activity = FeedbackActivity.this;
            ViewHolder holder;
            // Rows are reused: a new row is inflated, and its views are cached in a ViewHolder
            // tag, only when no recycled view is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ag, null);
                holder = new ViewHolder();
                holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.be);
                holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.bq);
                holder.leftText = (TextView) convertView.findViewById(R.id.d8);
                holder.leftImage = (ImageView) convertView.findViewById(R.id.au);
                holder.rightText = (TextView) convertView.findViewById(R.id.e3);
                holder.rightImage = (ImageView) convertView.findViewById(R.id.ax);
                holder.leftTime = (TextView) convertView.findViewById(R.id.d9);
                holder.rightTime = (TextView) convertView.findViewById(R.id.e4);
                holder.avatar = (ImageViewR) convertView.findViewById(R.id.ay);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FeedbackItem item = feedbackItems.get(position);
            String content = item.content;
            int kind = item.kind;
            String imageUrl = null;
            // Sender 0 is the user, drawn on the right with the avatar; any other sender is drawn
            // on the left.
            if (item.sender == 0) {
                String headImage = AppUtils.getUserAvatarUrl();
                if (headImage != null) {
                    loadImage(headImage, holder.avatar);
                }
                holder.leftLayout.setVisibility(View.GONE);
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.rightTime.setText(item.timeText);
                // Every branch sets the visibility of both the text and the image, because a
                // recycled row may still show the other kind of message.
                if (kind == 0) {
                    holder.rightText.setVisibility(View.VISIBLE);
                    holder.rightImage.setVisibility(View.GONE);
                    holder.rightText.setText(content);
                } else {
                    holder.rightText.setVisibility(View.GONE);
                    holder.rightImage.setVisibility(View.VISIBLE);
                    // For image messages, content holds the image address rather than text.
                    imageUrl = resolveImageUrl(content);
                    loadImage(imageUrl, holder.rightImage);
                }
            } else {
                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.rightLayout.setVisibility(View.GONE);
                holder.leftTime.setText(item.timeText);
                if (kind == 0) {
                    holder.leftText.setVisibility(View.VISIBLE);
                    holder.leftImage.setVisibility(View.GONE);
                    holder.leftText.setText(content);
                } else {
                    holder.leftText.setVisibility(View.GONE);
                    holder.leftImage.setVisibility(View.VISIBLE);
                    imageUrl = resolveImageUrl(content);
                    loadImage(imageUrl, holder.leftImage);
                }
            }
            return convertView;
        }

        public class ViewHolder {
            public LinearLayout leftLayout;
            public LinearLayout rightLayout;
            public TextView leftText;
            public TextView rightText;
            public ImageView leftImage;
            public ImageView rightImage;
            public TextView leftTime;
            public TextView rightTime;
            public ImageViewR avatar;
        }

        public String resolveImageUrl(String content) {
            // Addresses that already start with http are used as they are; anything else is
            // treated as a path under a fixed base address.
            return content.startsWith("http") ? content : StringUtil.join("http://a.studyhub.example/", content);
        }

        public final void loadImage(String url, final ImageView imageView) {
            ImageLoader.getInstance().load(url).into(imageView, null);
        }
    }

    /**
     * Static entry point so code outside the activity instance, such as a callback holding it, can
     * hide the keyboard.
     */
    public static void hideKeyboardFor(FeedbackActivity activity) {
        activity.hideKeyboard();
    }

    @Override
    public void onDestroy() {
        // Dismisses the loading dialog before the activity is torn down, so the dialog doesn't
        // outlive its window.
        MessageDialog.dismissIfNotNull(loadingDialog);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the thread when this existing instance receives a new intent.
        loadFeedbacks();
    }

    /**
     * Static entry point so code holding the activity can send a message of any kind.
     */
    public static void sendFeedbackTo(FeedbackActivity activity, String content, int kind) {
        activity.sendFeedback(content, kind);
    }

    public final void sendFeedback(String content, int kind) {
        String userAgent = buildUserAgent(this);
        HashMap<String, Object> params = new HashMap<>();
        // Uses the userId stored by the last loadFeedbacks call.
        params.put("u", userId);
        params.put("c", App.settings.getChannel());
        params.put("m", content);
        params.put("t", kind);
        params.put("d", userAgent);
        // Posts to the same endpoint that loadFeedbacks reads with GET.
        HttpClient.getInstance().post("3965207478e6a58f", params, new Callback() {

            @Override
            public void onSuccess(String content) {
                // On success the input box is cleared, the keyboard hidden and the thread
                // reloaded, so the new message appears with its server data.
                contentEdit.setText("");
                hideKeyboard();
                loadFeedbacks();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                AppUtils.showNetworkError(FeedbackActivity.this);
            }
        });
    }
}
