/*
 * Requests a native ad, downloads its main picture with Volley, and draws a splash screen from the
 * ad's data: a gradient card holding the image, title, description and a button, plus an optional
 * skip countdown. The card sits inside the SDK's NativeAdvanceContainer, which takes the top 87%
 * of rootView. A white strip below it shows the host app's icon, name and tagline. startRequestAd
 * checks the config and permission, then initializes the SDK on the UI thread and starts the load.
 * adLoadListener fetches the picture and hands it to initView, which reports the show and binds
 * the click views. Each asynchronous callback returns early once isTimeOut is set or the Activity
 * is finishing; closeAd and onFinishClearCache stop the countdown timer.
 */
package com.jh.oppo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.pdargon.game.R;
import com.pdragon.common.BaseActivityHelper;
import com.pdragon.common.UserApp;
import com.pdragon.common.utils.CommonUtil;
import com.jh.config.AdEventListener;
import com.jh.config.AdzConfig;
import com.jh.listener.AdCallback;
import com.jh.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class OppoNativeSplashAd extends BaseSplashAd{

    public static final int ADPLAT_ID = 695;

    /**
     * Static, so every instance shares it; startRequestAd overwrites it with the configured plat
     * id, and the last request to start sets the log prefix for all of them.
     */
    private static String TAG = ADPLAT_ID + "------Oppo Native2 Splash ";

    /**
     * First ad of the latest successful load; initView reads its title and description and binds
     * click views to it.
     */
    private INativeAdvanceData mNativeData;

    private RelativeLayout splashRootView;

    /**
     * Seconds left on the skip countdown. startRequestAd replaces this default of 5 with the
     * configured maximum show time, and the timer decrements it on the UI thread.
     */
    private int timeNumber = 5;
    private PictureSize picSize;

    /**
     * Volley queue, fetched in startRequestAd before the SDK load starts, so the load listener can
     * always queue the image request on it.
     */
    private  VolleySingleton singleton;

    /**
     * Wraps the whole self-rendered card; it is both the parent passed to bindToView and the view
     * that onFinishClearCache detaches.
     */
    private NativeAdvanceContainer mSplashContainer;

    /**
     * Created only when the skip button is shown, so closeAd and onFinishClearCache null-check it
     * before cancelling.
     */
    private Timer timer;

    public OppoNativeSplashAd(ViewGroup viewGroup, Context context, AdzConfig adConfig, AdEventListener listener, AdCallback adCallback) {
        super(viewGroup, context, adConfig, listener, adCallback);
    }

    @Override
    public boolean startRequestAd() {

        TAG = adPlatConfig.platId + "------Oppo Native2 Splash ";
        log("广告开始");
        // The cast truncates, so a configured 5.9 gives a 5 second countdown.
        timeNumber = (int) adzConfig.showMaxTime;

        // adIdVals is expected as "appId,placeId". Extra parts are ignored, and String.split drops
        // trailing empty parts, so "abc," yields one element and the request is refused.
        final String[] ids = adPlatConfig.adIdVals.split(",");
        if ( ids.length < 2){
            return false;
        }
        String appId = ids[0];
        String placeId = ids[1];
        log(" appid : "+ appId);
        log(" pid : "+ placeId);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placeId)) {
            return false;
        }

        // ctx is cast to Activity here and in every later callback, so this ad must be built with
        // an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }

        OppoSdkManager oppoSdkManager = OppoSdkManager.getInstance();
        boolean hasPermission = oppoSdkManager.hasNecessaryPMSGranted();
        if (!hasPermission) {
            log("no read phone state permission");
            return false;
        }

        // Obtained with the application context, so the queue is not tied to this Activity.
        singleton = VolleySingleton.getInstance(UserApp.curApp());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // SDK init and the ad load are started on the UI thread; the load only starts from
                // the init success callback.
                OppoSdkManager.getInstance().init(ctx, appId, new OppoSdkManager.OnInitListener() {
                    @Override
                    public void onSuccess() {

                        NativeAdvanceAd nativeAdvanceAd = new NativeAdvanceAd(ctx, placeId, adLoadListener);
                        nativeAdvanceAd.loadAd();

                    }
                });
            }
        });

        // True only means the request was started; the outcome arrives later through
        // adLoadListener or the base class timeout.
        return true;
    }


    /**
     * Receives the SDK load result; on success it picks one picture URL and downloads it before
     * anything is drawn.
     */
    INativeAdvanceLoadListener adLoadListener = new INativeAdvanceLoadListener() {
        @Override
        public void onAdSuccess(List<INativeAdvanceData> refs) {

            // Late results after a timeout or after the Activity starts finishing are dropped
            // without notifying anyone, because the timeout path has already reported.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 请求成功  ");

            if(refs == null || refs.size() == 0) {
                log(" request failed");
                notifyRequestAdFail(TAG + " request failed");
                return;
            }

            log(" request success refs.size() : "+refs.size());
            // Only the first ad is used even when several are returned.
            mNativeData = refs.get(0);
            if (!mNativeData.isAdValid()) {
                notifyRequestAdFail(TAG + " ad invalid");
                return;
            }

            //获取大图信息
            List<INativeAdFile> imgFiles = mNativeData.getImgFiles();
            // imgurl stays null when there are no image files or the first entry is null; the icon
            // URL is found the same way below.
            String imgurl = null;
            if (imgFiles != null && imgFiles.size()>0){
                INativeAdFile imgFile = imgFiles.get(0);
                if (imgFile != null){
                    imgurl = imgFile.getUrl();
                }
            }
            log(" 请求成功  imgurl : "+ imgurl);

            //获取图标信息
            List<INativeAdFile> iconFiles = mNativeData.getIconFiles();
            String iconurl = null;
            if (iconFiles != null && iconFiles.size()>0){
                INativeAdFile iconFile = iconFiles.get(0);
                if (iconFile != null){
                    iconurl = iconFile.getUrl();
                }
            }
            log(" 请求成功  iconurl : "+ iconurl);

            // 优先使用大图，没有大图时使用图标
            String showurl = null;
            if (imgurl != null){ // 使用大图显示
                showurl = imgurl;
            }else if (iconurl != null){ // 使用图标显示
                showurl = iconurl;
            }

            // An empty URL from the SDK counts as missing, so an ad with neither a picture nor an
            // icon fails the request.
            if (showurl == null || showurl.isEmpty()){
                log(" url 为空");
                notifyRequestAdFail(TAG + " request failed");
                return ;
            }

            log(" 开始请求网络图片");
            // maxWidth and maxHeight of 0 tell Volley not to downscale, and RGB_565 uses two bytes
            // per pixel instead of four for ARGB_8888.
            ImageRequest imageRequest = new ImageRequest(showurl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(final Bitmap response) {
                    if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                        return;
                    }
                    // Request success is reported before the views are built; initView then
                    // reports the show once binding is done.
                    notifyRequestAdSuccess();
                    initView(response);
                }
            }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                        return;
                    }
                    log(" 网络图片请求失败");
                    notifyRequestAdFail(TAG + " 网络图片请求失败");
                }
            });
            singleton.addToRequestQueue(imageRequest);
        }

        @Override
        public void onAdFailed(int code, String errorMsg) {
            // Same late-result guard as onAdSuccess; otherwise the SDK error code and message are
            // passed on as the failure reason.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            String msg = " code : "+ code +" msg : "+ errorMsg;
            log(msg);
            notifyRequestAdFail(msg);

        }
    };


    /**
     * Builds the whole splash on the UI thread with the downloaded bitmap, attaches it to
     * rootView, binds it to the ad and reports the show. Views are added in an order that matters:
     * each RelativeLayout rule points at the id of a view placed earlier.
     */
    private void initView(Bitmap imgBitmap){
        log(" 网络图片请求成功");
        // 自渲染
        if (mNativeData == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        splashRootView = new RelativeLayout(ctx);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Sizes the picture to 80% of screen width on its longer side, keeping its aspect ratio.
        picSize = getPictureParams(ctx,imgBitmap);

        // 大图
        ImageView img = new ImageView(ctx);
        // Ids 1, 2 and 3 exist only as anchors for the BELOW rules of the title and description.
        img.setId(1);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setImageBitmap(imgBitmap);

        float screenHeight = metrics.heightPixels;
        RelativeLayout.LayoutParams imgLps = new RelativeLayout.LayoutParams(picSize.width, picSize.height);
        imgLps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Top margin is a fifth of screen height, e.g. 1920 px high gives a 384 px gap above the
        // picture.
        imgLps.setMargins(0, (int)(screenHeight/5), 0, 0);
        if (splashRootView != null) {
            splashRootView.addView(img, imgLps);
        }

        // 标题
        TextView tv = new TextView(ctx);
        tv.setId(2);
        tv.setText(mNativeData!=null?mNativeData.getTitle():"");
        tv.setTextSize(24);
        tv.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        tvlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvlp.addRule(RelativeLayout.BELOW,img.getId());
        // These margins and the button's bottom margin are raw pixels, not dp, so spacing looks
        // smaller on dense screens.
        tvlp.setMargins(0,30,0,20);

        if (splashRootView != null) {
            splashRootView.addView(tv,tvlp);
        }
        LogUtil.LogDByDebug(TAG + " request success mNativeData.getTitle() : "+mNativeData.getTitle());

        LogUtil.LogDByDebug(TAG + " request success mNativeData.getDesc() : "+mNativeData.getDesc());

        // desc
        TextView desctv = new TextView(ctx);
        desctv.setId(3);
        desctv.setText(mNativeData!=null?mNativeData.getDesc():"");
        desctv.setTextSize(14);
        desctv.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams desctvlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        desctvlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        desctvlp.addRule(RelativeLayout.BELOW,tv.getId());
        desctvlp.setMargins(0,10,0,0);

        if (splashRootView != null) {
            splashRootView.addView(desctv,desctvlp);
        }

        // button
        Button btn = new Button(ctx);
        // The button has no text and its own click handling is turned off; it is still listed in
        // the click views passed to bindToView.
        btn.setClickable(false);
        RelativeLayout.LayoutParams btnlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        btnlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        btnlp.setMargins(0,0,0,100);

        // Looks up the drawable by name through reflection. getIdByName returns -1 when the name
        // is not found, and the button then keeps its default background.
        int actionId = getIdByName(ctx,"drawable","btn_action");
        if (actionId != -1) {
            btn.setBackgroundDrawable(ctx.getResources().getDrawable(actionId));
        }

        if (splashRootView != null) {
            splashRootView.addView(btn,btnlp);
        }

        // Each palette holds three shades from light to dark, used as a top-to-bottom gradient.
        int[] red = {Color.rgb(251,127,127), Color.rgb(251,87,87), Color.rgb(249,56,56)};
        int[] blue = {Color.rgb(68,151,243), Color.rgb(49,125,161), Color.rgb(35,101,195)};
        int[] orange = {Color.rgb(255,129,9), Color.rgb(254,116,25), Color.rgb(253,106,36)};
        int[] green = {Color.rgb(102,205,152), Color.rgb(78,193,139), Color.rgb(60,185,129)};

        Random rand = new Random();
        // nextInt(4) gives 0 to 3, so palette is 1 to 4 and every value matches a case.
        int palette = rand.nextInt(4) + 1;
        int[] color;
        switch (palette){
            case 1:
                color = red;
                break;
            case 2:
                color = blue;
                break;
            case 3:
                color = orange;
                break;
            case 4:
                color = green;
                break;
            default:
                color = red;
                break;
        }
        LogUtil.LogDByDebug(TAG + " palette : "+ palette);

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, color);
        if (splashRootView != null) {
            splashRootView.setBackgroundDrawable(gradientDrawable);
        }

        log(" 跳过按钮 : "+ adzConfig.skipBtn);
        // With any value other than 1 no countdown timer is created, and this class never closes
        // the ad itself.
        if (adzConfig.skipBtn == 1){
            showSkipButton();
        }

        //广告标识
        TextView adLabel = new TextView(ctx);
        // Semi-transparent dark label in the bottom-left corner of the card marking the content as
        // an ad.
        adLabel.setBackgroundColor(Color.argb(180,30,30,30));
        adLabel.setTextColor(Color.WHITE);
        adLabel.setTextSize(9);
        adLabel.setText("广告");

        RelativeLayout.LayoutParams adLabelLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLabelLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adLabelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        adLabelLp.setMargins(2, 0, 2, 0);
        if (splashRootView != null) {
            splashRootView.addView(adLabel, adLabelLp);
        }

        //添加Native Ad Container
        mSplashContainer = new NativeAdvanceContainer(ctx);
        // Id 999 is the anchor for the white bottom strip's BELOW rule.
        mSplashContainer.setId(999);

        mSplashContainer.addView(splashRootView);
        float layoutHeight = metrics.heightPixels;
        // The card takes 87% of screen height, e.g. 1920 px gives a 1670 px container after
        // truncation.
        float layoutHeight2 = layoutHeight*0.87f;
        RelativeLayout.LayoutParams layoutLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)layoutHeight2);
        rootView.addView(mSplashContainer,layoutLp);



        //设置交互监听
        mNativeData.setInteractListener(new INativeAdvanceInteractListener() {
            @Override
            public void onClick() {
                log(" setInteractListener  onClick : ");
                notifyClickAd();
            }

            @Override
            public void onShow() {
                log(" setInteractListener  onShow : ");
            }

            @Override
            public void onError(int code, String msg) {
                log(" setInteractListener  onError i : "+code +" s : "+msg);
            }
        });

        // 点击区域
        List<View> clickViews = new ArrayList<>();
        clickViews.add(img);
        clickViews.add(tv);
        clickViews.add(desctv);
        clickViews.add(btn);
        // The picture, title, description and button are the click areas; the gradient background
        // and ad label are not listed.
        mNativeData.bindToView(ctx, mSplashContainer, clickViews);

        // Reported only after the container is in rootView and bound to the ad.
        notifyShowAd();

        // 下方样式
        RelativeLayout bottom = new RelativeLayout(ctx);
        bottom.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams rlbottom = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rlbottom.addRule(RelativeLayout.BELOW,mSplashContainer.getId());
        rootView.addView(bottom,rlbottom);

        RelativeLayout appinfo = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams rlappinfo = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        rlappinfo.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bottom.addView(appinfo,rlappinfo);


        Drawable appicon = getAppIcon(ctx);
        ImageView appiconImage = new ImageView(ctx);
        // Ids 666 and 888 anchor the RIGHT_OF rule for the name and the ALIGN_LEFT and BELOW rules
        // for the tagline.
        appiconImage.setId(666);
        if(appicon !=null){
            appiconImage.setImageDrawable(appicon);

            RelativeLayout.LayoutParams rlappiconlp = new RelativeLayout.LayoutParams(CommonUtil.dip2px(ctx,50),CommonUtil.dip2px(ctx,50));
            appinfo.addView(appiconImage,rlappiconlp);
        }

        TextView appnametv = new TextView(ctx);
        String appname = getAppName(ctx);
        appnametv.setText(appname);
        appnametv.setTextSize(24);
        appnametv.setTextColor(Color.BLACK);
        appnametv.setId(888);

        RelativeLayout.LayoutParams appnametvlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without an icon the name is placed with no left margin and no RIGHT_OF rule.
        if(appicon != null){
            appnametvlp.addRule(RelativeLayout.RIGHT_OF,appiconImage.getId());
            appnametvlp.setMargins(30,0,0,0);

        }else{
            appnametvlp.setMargins(0,0,0,0);
        }
        appinfo.addView(appnametv,appnametvlp);

        TextView adappdesctv = new TextView(ctx);
        adappdesctv.setTextSize(16);
        adappdesctv.setText(getAppDesc());
        RelativeLayout.LayoutParams adappdesctvlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        adappdesctvlp.addRule(RelativeLayout.ALIGN_LEFT,appnametv.getId());
        adappdesctvlp.addRule(RelativeLayout.BELOW,appnametv.getId());
        appinfo.addView(adappdesctv,adappdesctvlp);

    }

    /**
     * Loads the host app's launcher icon; any exception, such as an unknown package, is printed
     * and gives null, and initView then leaves the icon out.
     */
    public static Drawable getAppIcon(Context context){
        // 获取应用程序管理器
        PackageManager pm = null;
        try {
            pm = context.getPackageManager();

            ApplicationInfo ai = pm.getApplicationInfo(UserApp.getAppPkgName(context), 0);
            return ai.loadIcon(pm);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    /**
     * Reads the host app's label from its ApplicationInfo for the bottom strip.
     */
    private String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(UserApp.getAppPkgName(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }
    /**
     * Picks one of two fixed taglines depending on whether the host app is a game.
     */
    private String getAppDesc(){
        boolean isGameApp = UserApp.curApp().isGameApp();
        if (isGameApp){
            return "游戏创造快乐";
        } else {
            return "完美应用，您的生活助手";
        }
    }

    /**
     * Adds a top-right skip control showing the remaining seconds and a skip label, and starts the
     * once-per-second countdown that closes the ad when it reaches zero.
     */
    private void showSkipButton() {
        final TextView countdownView = new TextView(ctx);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Uses the compile-time R resource directly, unlike the button background, which is looked
        // up by name.
        Drawable skipDrawable = ctx.getResources().getDrawable(R.drawable.ic_ad_skip);

        RelativeLayout skipLayout = new RelativeLayout(ctx);
        skipLayout.setBackgroundDrawable(skipDrawable);
        skipLayout.setPadding(0,0,0,0);

        int skipW = skipDrawable.getIntrinsicWidth();
        int skipH = skipDrawable.getIntrinsicHeight();

        RelativeLayout.LayoutParams skipLayoutParams = new RelativeLayout.LayoutParams(skipW, skipH);
        skipLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        final RelativeLayout rl = new RelativeLayout(ctx);
        rl.setOnClickListener(closeClick);

        // The clickable area is larger than the drawable: with density 3 and a 120 px wide
        // drawable it is 180 px wide and 120 px taller than the drawable.
        RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(skipW + (int) (20 * density), skipH + (int) (40 * density));
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rl.addView(skipLayout, skipLayoutParams);
        rlLp.setMargins(0, (int) (10 * density), (int) (20 * density), 0);
        if (splashRootView != null) {
            splashRootView.addView(rl, rlLp);
        }

        RelativeLayout.LayoutParams timeTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        timeTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Both labels sit 15% of the drawable width in from its edges, e.g. 18 px for a 120 px
        // drawable.
        int textInset = (int) (skipW * 0.15f);
        timeTextParams.setMargins(textInset, 0, 0, 0);
        countdownView.setText(Integer.toString(timeNumber));
        countdownView.setTextSize(16);
        skipLayout.addView(countdownView, timeTextParams);

        RelativeLayout.LayoutParams skipTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        skipTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        skipTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        skipTextParams.setMargins(0, 0, textInset, 0);

        // The first tick comes after one second, then one per second. With timeNumber 5 the ad
        // closes itself about five seconds after it is shown, unless a skip tap or finish cancels it.
        timer = new Timer();
        // TimerTask runs on a background thread, so the decrement and text update are posted to
        // the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (ctx == null || ((Activity) ctx).isFinishing()){
                    return;
                }
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeNumber--;
                        countdownView.setText(String.valueOf(timeNumber));
                        if (timeNumber <= 0) {
                            // Cancelling here and again in closeAd is harmless, since Timer.cancel
                            // may be called more than once.
                            timer.cancel();
                            closeAd();
                        }
                    }
                });
            }
        }, 1000, 1000);

        TextView skipTextView = new TextView(ctx);
        skipTextView.getPaint().setFakeBoldText(true);
        skipTextView.setText("跳过");
        skipTextView.setTextSize(16);
        skipTextView.setTextColor(Color.WHITE);
        skipLayout.addView(skipTextView, skipTextParams);

        skipTextView.setOnClickListener(closeClick);
    }


    /**
     * Shared by the enlarged skip area and the skip label, so a tap on either closes the ad.
     */
    private View.OnClickListener closeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            log(" tv_skip onClick");
            closeAd();
        }
    };

    /**
     * Stops the countdown first so it cannot fire again, then reports the close only while the
     * Activity is still alive.
     */
    private void closeAd() {
        if (timer != null) {
            timer.cancel();
        }
        if (ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }
        log(" 关闭广告");
        notifyCloseAd();

    }

    /**
     * 根据资源类型和名字查找id，找不到时返回-1
     */
    public static int getIdByName(Context context,String className,String name){
        int id = -1;
        try {
            String packageName = context.getPackageName();
            // Nested classes of the app's R are named like pkg.R$drawable; the part after the
            // dollar sign is compared with className.
            Class[] classes = Class.forName(packageName + ".R").getClasses();
            Class desireClass = null;
            for (int i = 0; i < classes.length; i++) {
                if(classes[i].getName().split("\\$")[1].equals(className)){
                    desireClass = classes[i];
                    break;
                }
            }
            if(desireClass != null)
                id = desireClass.getField(name).getInt(desireClass);
        } catch (Exception e) {
            LogUtil.LogDByDebug(name+" is not exits");
        }

        return id;
    }

    /**
     * Scales so the longer side is 80% of screen width. With a 1080 px screen, 600x400 gives scale
     * 864/600 = 1.44 and 864x576; 400x600 gives 576x864.
     */
    private PictureSize getPictureParams(Context context, Bitmap bm) {
        float screenWidth = BaseActivityHelper.getScreenWidth(context);

        float width = bm.getWidth();
        float height = bm.getHeight();
        float scale = screenWidth * 0.8f / width;

        if (width < height) {
            scale = screenWidth * 0.8f / height;
        }
        PictureSize picSize = new PictureSize();
        picSize.width = (int)(width*scale);
        picSize.height = (int)(height*scale);

        return picSize;
    }

    /**
     * Width and height in pixels for the picture's layout params.
     */
    class PictureSize {
        public int width;
        public int height;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (timer != null) {
            timer.cancel();
        }
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
            ViewGroup parent = (ViewGroup) mSplashContainer.getParent();
            if (null != parent) {
                parent.removeView(mSplashContainer);
            }
        }

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    /**
     * Writes a debug log line prefixed with the current TAG.
     */
    private void log(String msg){
        LogUtil.LogDByDebug(TAG + msg);
    }
}
