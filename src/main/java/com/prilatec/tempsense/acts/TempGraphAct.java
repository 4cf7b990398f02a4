/*
 * Shows one member's recorded temperatures for a chosen day as two half-day graphs, and lets the
 * user pick another recorded date or capture the graph area as a PNG to share to QQ or WeChat or
 * keep on the device. onCreate starts a HandlerThread whose ChildCallback does the data work:
 * message 3 loads the date list, message 1 reloads both graphs, message 2 applies a picked date
 * and message 6 runs save(). The worker reports back through MyHandler with numbered messages that
 * change the toolbar, show toasts or start a share. currentDate, displayedValues, shareID and
 * picFile are shared by the two sides, and shareID links a share-sheet tap to the save job that
 * follows.
 */
package com.prilatec.tempsense.acts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.Config;
import com.prilatec.tempsense.R;
import com.prilatec.tempsense.alert.AlertView;
import com.prilatec.tempsense.alert.OnDismissListener;
import com.prilatec.tempsense.alert.OnItemClickListener;
import com.prilatec.tempsense.base.BaseActivity;
import com.prilatec.tempsense.bean.IdentifyID;
import com.prilatec.tempsense.bean.MemberInfo;
import com.prilatec.tempsense.utils.FileUtils;
import com.prilatec.tempsense.utils.ImgUtils;
import com.prilatec.tempsense.utils.IntentUtils;
import com.prilatec.tempsense.utils.ProgressUtils;
import com.prilatec.tempsense.utils.ScreenShotUtils;
import com.prilatec.tempsense.utils.TimeUtils;
import com.prilatec.tempsense.utils.Utils;
import com.prilatec.tempsense.view.DateTimePicker;
import com.prilatec.tempsense.view.TempGraphView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 温度曲线界面，显示温度
 * <ul>
 * <li>{@link TempGraphView}</li>
 * </ul>
 */
public class TempGraphAct extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.operate_toolbar_tv)
    TextView operateToolbar;
    @BindView(R.id.title_toolbar)
    TextView titleToolbar;

    @BindView(R.id.temp_graph_12h)
    TempGraphView tempGraph12H;
    @BindView(R.id.temp_graph_24h)
    TempGraphView tempGraph24H;
    @BindView(R.id.date_temp_graph)
    TextView dateTempGraph;
    @BindView(R.id.name_temp_graph)
    TextView nameTempGraph;
    @BindView(R.id.age_temp_graph)
    TextView ageTempGraph;
    @BindView(R.id.sex_temp_graph)
    TextView sexTempGraph;
    /**
     * Area cut out by screenShotClip; its x position and measured size set the crop rectangle.
     */
    @BindView(R.id.screen_shot_temp_graph)
    LinearLayout tempGraph;

    private IWXAPI api;
    private Tencent mTencent;
    private DateTimePicker dateTimePicker;
    private Unbinder bind;
    private View shareView;
    private String[] displayedValues;
    /**
     * Chosen share target: -1 none, 0 QQ, 1 WeChat, 2 local save. onClick sets it, and the share
     * sheet's dismiss listener and save() read it.
     */
    private int shareID = -1;
    /**
     * Member key for every mDB query; it stays the empty string when no MemberInfo extra arrived.
     */
    private String header = "";
    private String name;
    /**
     * Path of the last saved PNG, built in save() and read later by shareQQ, showWX and the
     * snackbar action.
     */
    private String picFile;
    private MemberInfo memberInfo;
    private String currentDate;
    /**
     * Rewritten by the graph load job; after a load they hold the second half-day window.
     */
    private long startTime;
    private long endTime;
    /**
     * Posts to ChildCallback on handlerThread's looper; it is created at the end of onCreate.
     */
    private Handler childHandler;
    private HandlerThread handlerThread;
    /**
     * Built during construction, so it uses the looper of the thread creating the activity; the
     * weak reference lets a finished activity be collected.
     */
    private final MyHandler handler = new MyHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_graph);
        bind = ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen through IntentUtils with this screen's id.
                IntentUtils.out(TempGraphAct.this, IdentifyID.ID_TEMP_GRAPH_ACT, null);
            }
        });
        titleToolbar.setVisibility(View.VISIBLE);
        titleToolbar.setText(R.string.temp_menu_title);

        operateToolbar.setVisibility(View.VISIBLE);
        operateToolbar.setText(R.string.date);


        // MemberInfo comes in as a Serializable extra; without it the labels keep their layout
        // text and header stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            memberInfo = (MemberInfo) bundle.getSerializable("MemberInfo");
        }

        if (memberInfo != null) {
            this.name = memberInfo.getName();
            nameTempGraph.setText(name);
            ageTempGraph.setText(TimeUtils.formatAge(this, memberInfo.getBir()));
            // Sex code 0 shows male; any other value shows female.
            sexTempGraph.setText(memberInfo.getSex() == 0 ? R.string.male : R.string.female);
            this.header = memberInfo.getHeader();
        }

        // TEMP_SET counts as true when it was never stored; both graphs get the same flag.
        boolean setting = mSP.getBoolean("TEMP_SET", true);
        tempGraph12H.setSetting(setting, 2);
        tempGraph24H.setSetting(setting, 2);

        // Share content is inflated once and reused: share() adds it to each new sheet and the
        // dismiss listener takes it out again.
        shareView = View.inflate(this, R.layout.layout_temp_graph_share, null);
        View wechatShare = shareView.findViewById(R.id.wechat_temp_graph_share_iv);
        wechatShare.setOnClickListener(this);
        // The WeChat and QQ icons show only when Utils.isAvailable reports their packages; the
        // local save icon is always shown.
        wechatShare.setVisibility(Utils.isAvailable(this, "com.tencent.mm") ? View.VISIBLE : View.GONE);
        View qqShare = shareView.findViewById(R.id.qq_temp_graph_share_iv);
        qqShare.setOnClickListener(this);
        qqShare.setVisibility(Utils.isAvailable(this, "com.tencent.mobileqq") ? View.VISIBLE : View.GONE);
        shareView.findViewById(R.id.local_temp_graph_share_iv).setOnClickListener(this);

        // 微信
        api = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID);
        api.registerApp(Config.WX_APP_ID);
        // QQ
        mTencent = Tencent.createInstance(Config.QQ_APP_ID, getApplicationContext());
        handlerThread = new HandlerThread("tempGraph");
        handlerThread.start();
        childHandler = new Handler(handlerThread.getLooper(), new ChildCallback());
        // Message 3 starts the first load on the worker: today's date, then the recorded dates,
        // then the graphs.
        childHandler.sendEmptyMessage(3);
    }


    /**
     * The picker's selected index is later used in ChildCallback case 2 to index displayedValues,
     * so both must come from the same array.
     */
    private void initDatePicker() {
        dateTimePicker = new DateTimePicker(this);
        dateTimePicker.setYearMonthDay(displayedValues);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the QQ SDK, which reports share outcomes to a new
        // ShareListener.
        IUiListener qqShareListener = new ShareListener();

        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }

    // 分享保存图片
    private void save() {
        // Runs inside the save job. Message 2 is posted before the capture to hide toolbar
        // controls, and message 3 afterwards restores them. The file is named name_currentDate.png
        // under the graph save path.
        handler.sendEmptyMessage(2);
        picFile = FileUtils.getGraphSavePath() + "/" + name + "_" + currentDate + ".png";
        Bitmap screenShot = screenShotClip();
        boolean saveResult = ScreenShotUtils.savePic(TempGraphAct.this, screenShot, picFile);
        screenShot.recycle();
        handler.sendEmptyMessage(3);
        if (saveResult) {
            // On success shareID picks the next UI step: 0 posts 5 (QQ), 1 posts 6 (WeChat), 2
            // posts 7 (local snackbar). A failed save posts 4 for the error toast.
            switch (shareID) {
                case 0: // QQ
                    handler.sendEmptyMessage(5);
                    break;
                case 1: // 微信
                    handler.sendEmptyMessage(6);
                    break;
                case 2: // 本地
                    handler.sendEmptyMessage(7);
                    break;
                default:
                    // 正常不会到这里
                    break;
            }
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Opens the share sheet only when no other sheet is open. An icon tap sets shareID in onClick.
     * When the sheet is dismissed, the worker gets message 6 to save unless shareID is -1. The
     * item listener resets shareID to -1.
     */
    private void share() {
        if (mAlertView == null) {
            mAlertView = new AlertView(getString(R.string.share), null, getString(R.string.cancel), null, null, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // 可能是点击了取消，可能全不相符
                    shareID = -1;
                }
            });
            mAlertView.addExtView(shareView);
            mAlertView.show();
            mAlertView.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    ((ViewGroup) shareView.getParent()).removeView(shareView);
                    mAlertView = null;
                    if (shareID != -1) {
                        childHandler.sendEmptyMessage(6);
                    }
                }
            });
        }
    }

    /**
     * Shares the PNG at picFile to QQ. It is reached only from MyHandler after a successful save,
     * so picFile is set; results come back through onActivityResult.
     */
    public void shareQQ() {
        IUiListener qqShareListener = new ShareListener();
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putInt("cflag", 2);
        params.putString("appName", "TempSense");
        params.putString("targetUrl", "http://www.qq.com/news/1.html");
        params.putString("imageLocalUrl", picFile);
        mTencent.shareToQQ(this, params, qqShareListener);
    }

    /**
     * Sends the saved image to a WeChat chat session and does nothing if the file is gone. The
     * thumbnail is a 50x50 scaled copy, and the full decoded bitmap is recycled once that copy
     * exists.
     */
    private void showWX() {
        File file = new File(picFile);
        if (file.exists()) {
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(picFile);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            Bitmap imageBmp = BitmapFactory.decodeFile(picFile);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(imageBmp, 50, 50, true);
            imageBmp.recycle();
            msg.thumbData = ImgUtils.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Timestamp suffix gives each request its own transaction id, as "img" plus
            // milliseconds.
            req.transaction = "img" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);

        }

    }

    /**
     * Confirms a local save; the snackbar action opens picFile in an image viewer through
     * ACTION_VIEW if the file still exists.
     */
    private void saveScreenShot() {
        Snackbar.make(tempGraph, R.string.save_success, Snackbar.LENGTH_LONG)
                .setAction(R.string.skip, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        File file = new File(picFile);
                        if (file.exists()) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "image/*");
                            startActivity(intent);
                        }
                    }
                })
                .show();
    }

    /**
     * 截取指定图片
     *
     * @return 返回图片
     */
    private Bitmap screenShotClip() {
        // The crop starts at the layout's x and at the status bar height, and its height adds the
        // toolbar height plus 10 px. Example: a 1000 px layout, a 150 px toolbar and a 60 px
        // status bar give a 1160 px clip starting at y 60.
        float statusBarHeight = getStatusBarHeight();
        float xLayout = tempGraph.getX();
        int width = tempGraph.getMeasuredWidth();
        int height = tempGraph.getMeasuredHeight() + toolbar.getMeasuredHeight();
        return ScreenShotUtils.takeScreenShotClip(this, (int) xLayout, (int) statusBarHeight, width, height + 10);

    }

    /**
     * Opens the picker in an action sheet when no sheet is open. Both callers check that
     * displayedValues is non-empty, which is also when initDatePicker created dateTimePicker. Any
     * position other than -1 posts worker message 2.
     */
    private void showDateSelect() {
        if (mAlertView == null) {
            mAlertView = new AlertView(null, null, getString(R.string.cancel), null, new String[]{getString(R.string.ok)}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position != -1) {
                        childHandler.sendEmptyMessage(2);
                    }
                }
            });
            mAlertView.addExtView(dateTimePicker);
            mAlertView.show();
            mAlertView.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    ((ViewGroup) dateTimePicker.getParent()).removeView(dateTimePicker);
                    mAlertView = null;
                }
            });
        }
    }

    /**
     * 获取状态栏高度
     * getStatusBarHeight
     *
     * @return int
     */
    public int getStatusBarHeight() {
        // Looks up the platform dimen status_bar_height and returns 0 when no such resource id
        // exists.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // 处理QQ分享回调
    private class ShareListener implements IUiListener {
        @Override
        public void onCancel() {
            toast(getString(R.string.cancel_share));
        }

        @Override
        public void onComplete(Object response) {
            toast(getString(R.string.ok_share));
        }

        @Override
        public void onError(UiError e) {
            toast(getString(R.string.err__share));
        }
    }

    /**
     * TempGraphAct_ViewBinding wires this to the date label and the save button. The label opens
     * the picker only when recorded dates exist.
     */
    @OnClick({R.id.operate_toolbar_tv, R.id.save_temp_graph})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.operate_toolbar_tv:
                if (displayedValues == null || displayedValues.length <= 0) {
                    toast(getString(R.string.history_data_no));
                } else {
                    showDateSelect();
                }
                break;
            case R.id.save_temp_graph:
                share();
                break;
            default:
                // 正常不会到这里
                break;
        }
    }

    /**
     * Listener for the share-sheet icons. It dismisses any open sheet, then records the chosen
     * target in shareID.
     */
    @Override
    public void onClick(View view) {
        if (mAlertView != null) {
            mAlertView.dismiss();
        }

        switch (view.getId()) {
            case R.id.operate_toolbar_tv:
                if (displayedValues == null || displayedValues.length <= 0) {
                    toast(getString(R.string.history_data_no));
                } else {
                    showDateSelect();
                }
                break;
            case R.id.save_temp_graph:
                share();
                break;
            case R.id.qq_temp_graph_share_iv:
                shareID = 0;
                break;
            case R.id.wechat_temp_graph_share_iv:
                shareID = 1;
                break;
            case R.id.local_temp_graph_share_iv:
                shareID = 2;
                break;
            default:
                // 正常不会到这里
                break;
        }
    }

    /**
     * Back closes an open sheet and clears shareID so no save follows; with no sheet open it
     * leaves with RESULT_CANCELED. It returns true for every key, so super.onKeyUp never runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mAlertView != null) {
                mAlertView.dismiss();
                mAlertView = null;
                shareID = -1;
            } else {
                IntentUtils.out(this, RESULT_CANCELED, null);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops pending worker messages. Unbinding nulls the view fields, and
        // MyHandler checks isDestroyed so it does not touch them afterwards.
        handlerThread.quit();
        bind.unbind();
    }

    /**
     * UI side of the message protocol: 1 shows currentDate, 2 and 3 hide and restore toolbar
     * controls around a capture, 4 is the save error, 5 and 6 share to QQ or WeChat when a network
     * is available, and 7 shows the local-save snackbar.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<TempGraphAct> mActivity;

        MyHandler(TempGraphAct activity) {
            mActivity = new WeakReference<TempGraphAct>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TempGraphAct tempGraphAct = mActivity.get();
            // A message that arrives after the screen is destroyed (views unbound) or collected
            // is dropped.
            if (tempGraphAct == null || tempGraphAct.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 1: // 时间
                    tempGraphAct.dateTempGraph.setText(tempGraphAct.currentDate);
                    break;
                case 2: // 正在保存
                    tempGraphAct.operateToolbar.setVisibility(View.INVISIBLE);
                    // While saving, the back arrow is replaced by the primary colour resource;
                    // message 3 puts back_selector back.
                    tempGraphAct.toolbar.setNavigationIcon(R.color.colorPrimary);
                    break;
                case 3: // 恢复标题栏
                    tempGraphAct.operateToolbar.setVisibility(View.VISIBLE);
                    tempGraphAct.toolbar.setNavigationIcon(R.drawable.back_selector);
                    break;
                case 4: // 保存失败
                    tempGraphAct.toast(tempGraphAct.getString(R.string.save_error));
                    break;
                case 5: // 分享QQ
                    if (Utils.isNetworkAvailable(tempGraphAct)) {
                        tempGraphAct.shareQQ();
                    } else {
                        tempGraphAct.toast(tempGraphAct.getString(R.string.err_net));
                    }
                    break;
                case 6: // 分享微信
                    if (Utils.isNetworkAvailable(tempGraphAct)) {
                        tempGraphAct.showWX();
                    } else {
                        tempGraphAct.toast(tempGraphAct.getString(R.string.err_net));
                    }

                    break;
                case 7: // 本地
                    tempGraphAct.saveScreenShot();
                    break;
                default:
                    // 正常不会到这里
                    break;
            }
        }
    }

    /**
     * Runs on handlerThread. Returning false means the Handler's own empty handleMessage also
     * runs.
     */
    private class ChildCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The job keeps its own references to the graphs, which unbinding at destroy
                    // does not clear.
                    final TempGraphView graph12H = tempGraph12H, graph24H = tempGraph24H;
                    ProgressUtils.startBackgroundJob(TempGraphAct.this, getString(R.string.loading_hint), new Runnable() {
                        @Override
                        public void run() {
                            // Half-day windows from the start of currentDate, where 43200000 ms is
                            // 12 hours. For a start S, the 12H graph gets S to S+43200000 and the
                            // 24H graph gets S+43200000 to S+86400000.
                            startTime = TimeUtils.stringToLong(currentDate, "yyyy-MM-dd");
                            endTime = startTime + 43200000L;
                            graph12H.setCurrentData(mDB.selectData(header, startTime, endTime), startTime, endTime);
                            startTime = endTime;
                            endTime = endTime + 43200000L;
                            graph24H.setCurrentData(mDB.selectData(header, startTime, endTime), startTime, endTime);
                        }
                    }, handler);
                    // Posted right after the job is handed off, so the date label does not wait
                    // for the graphs.
                    handler.sendEmptyMessage(1);
                    break;
                case 2:
                    // The picker index selects the date string, and a reload happens only when it
                    // differs from currentDate.
                    final String selectDate = displayedValues[dateTimePicker.getYearMonthDay()];
                    if (!currentDate.equals(selectDate)) {
                        currentDate = selectDate;
                        childHandler.sendEmptyMessage(1);
                    }
                    break;
                case 3:
                    // currentDate starts as today even if today has no records; when no dates are
                    // recorded, no picker is built.
                    currentDate = TimeUtils.getCurrentTime("yyyy-MM-dd");
                    displayedValues = mDB.queryTempDate(header);
                    if (displayedValues != null && displayedValues.length > 0) {
                        initDatePicker();
                    }
                    childHandler.sendEmptyMessage(1);
                    break;
                case 6:
                    // Queued by the share sheet's dismiss listener once shareID is set.
                    ProgressUtils.startBackgroundJob(TempGraphAct.this, getString(R.string.saving), new Runnable() {
                        @Override
                        public void run() {
                            save();
                        }
                    }, handler);
                    break;
                default:
                    // 正常不会到这里
                    break;
            }
            return false;
        }
    }
}
