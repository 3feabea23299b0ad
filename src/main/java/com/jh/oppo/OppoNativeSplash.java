/*
 * Shows a full-screen splash ad built from one native ad. startRequestAd checks the
 * comma-separated id config, the host Activity and permissions, then initialises the SDK through
 * OppoSdkManager and loads a NativeAd whose results arrive at adListener. On success the listener
 * downloads the ad's first image, or else its first icon, with Volley, and only when the bitmap
 * arrives does it report success and build the view in initView. initView fills the upper 87% of
 * rootView with the ad and the rest with the host app's icon, name and tagline, and it may start a
 * per-second skip countdown. closeAd, onFinishClearCache and the countdown share the timer field;
 * the SDK and image callbacks return early once the inherited isTimeOut flag is set, and most of
 * them also return early when the Activity is finishing.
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
import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.jh.config.AdEventListener;
import com.jh.config.AdzConfig;
import com.jh.listener.AdCallback;
import com.jh.utils.LogUtil;
import com.pdargon.game.R;
import com.pdragon.common.BaseActivityHelper;
import com.pdragon.common.UserApp;
import com.pdragon.common.utils.CommonUtil;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class OppoNativeSplash extends BaseSplashAd {

    /**
     * OppoSdkAppInit compares this id with the listener's platform id to decide whether to
     * initialise the SDK at app start.
     */
    public static final int ADPLAT_ID = 637;
    /**
     * log() rebuilds this prefix from adPlatConfig.platId on every call, so this initial value is
     * replaced at the first log.
     */
    private static String TAG = ADPLAT_ID + "------Oppo Native Splash ";


    private NativeAd mNativeAd;
    private INativeAdData mNativeData;
    /**
     * Countdown seconds shown by the skip button. startRequestAd resets it from the config, and
     * each timer tick decrements it.
     */
    private int timeNumber = 5;
    private VolleySingleton singleton;
    /**
     * Created only in showSkipButton. closeAd and onFinishClearCache cancel it when it is
     * non-null.
     */
    private Timer timer;

    public OppoNativeSplash(ViewGroup viewGroup, Context context,
                               AdzConfig adzConfig, AdEventListener adListener, AdCallback adCallback) {
        super(viewGroup, context, adzConfig, adListener, adCallback);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // The countdown restarts from the configured maximum show time on every request.
        timeNumber = (int) adzConfig.showMaxTime;
        String[] values = adPlatConfig.adIdVals.split(",");
        if(values.length >= 2){

            final String appId = values[0];
            final String pid = values[1];
            log(" appid : "+appId);
            log(" pid : "+pid);
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
                return false;
            }

            // ctx must be an Activity, because the cast is needed for isFinishing and
            // runOnUiThread.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }

            if (!OppoSdkManager.getInstance().hasNecessaryPMSGranted()) {
                log("no read phone state permission");
                return false;
            }

            // The Volley queue is set before the load starts, because onAdSuccess uses singleton
            // for the image download.
            singleton = VolleySingleton.getInstance(UserApp.curApp());

            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the SDK is already marked initialised, onSuccess runs at once; otherwise
                    // it runs after OppoSdkManager starts the SDK.
                    OppoSdkManager.getInstance().init(ctx, appId, new OppoSdkManager.OnInitListener() {
                        @Override
                        public void onSuccess() {
                            try {


                                // The ad reports to the adListener field. A constructor or load
                                // exception becomes a request failure instead of propagating out
                                // of the UI-thread runnable.
                                mNativeAd = new NativeAd(ctx,pid,adListener);
                                mNativeAd.loadAd();
                            }catch (Exception e){
                                log("开屏初始化失败:"+e.toString());
                                notifyRequestAdFail(e.toString());
                            }

                        }
                    });
                }
            });



            // True means only that the request was dispatched, not that an ad loaded.
            return true;


        }else{
            return false;
        }


    }


    /**
     * Display size of the ad picture, computed in initView from the downloaded bitmap.
     */
    private PicSize picSize;


    /**
     * Uses only the first ad in the result and keeps it in mNativeData for the later click and
     * exposure calls. Success is not reported here: it waits until the ad's picture has
     * downloaded.
     */
    INativeAdListener adListener = new INativeAdListener() {
        @Override
        public void onAdSuccess(List<INativeAdData> list) {
            // Results that arrive after the request timed out are dropped, so no success or
            // failure follows a timeout.
            if(isTimeOut){
                return;
            }
            if(ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            log(" 请求成功  ");
            String imgurl = null;
            if (list == null || list.size() == 0) {
                log(" request failed");
                notifyRequestAdFail(TAG+" request failed");
                return;
            }

            log(" request success refs.size() : "+list.size());
            final INativeAdData data = list.get(0);
            mNativeData = data;
            if (!data.isAdValid()) {
                notifyRequestAdFail(TAG+" ad invalid");
                return;
            }



            // The first image file's URL is preferred. The first icon's URL is used only when
            // there is no image URL, for example an ad with no images and one icon uses the icon.
            List<INativeAdFile> imgFiles = data.getImgFiles();
            if (imgFiles != null && imgFiles.size() > 0){
                INativeAdFile imgFile = imgFiles.get(0);
                if (imgFile != null){
                    imgurl = imgFile.getUrl();
                }
            }


            log(" 请求成功  imgurl : "+imgurl);

            String iconurl = null;
            List<INativeAdFile> iconFiles = data.getIconFiles();// icon列表有可能为空
            if (iconFiles != null && iconFiles.size() > 0){
                INativeAdFile iconFile = iconFiles.get(0);
                if (iconFile != null){
                    iconurl = iconFile.getUrl();
                }
            }
            log(" 请求成功  iconurl : "+iconurl);

            String url = null;
            if(imgurl != null){
                url = imgurl;
            }else {
                url = iconurl;
            }
            if(url!=null && !url.isEmpty()) {
                log(" 开始请求网络图片");
                // With max width and height 0, Volley decodes the bitmap at full size. RGB_565
                // uses two bytes per pixel and has no alpha.
                ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap response) {

                        if(isTimeOut){
                            return;
                        }
                        if(ctx == null || ((Activity) ctx).isFinishing()){
                            return;
                        }
                        // Success is reported just before the view is built. initView then reports
                        // the show.
                        notifyRequestAdSuccess();
                        initView(response);
                    }
                }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isTimeOut){
                            return;
                        }
                        if(ctx == null || ((Activity) ctx).isFinishing()){
                            return;
                        }
                        log(" 网络图片请求失败");
                        notifyRequestAdFail(TAG+" 网络图片请求失败");
                    }
                });

                // Volley runs the download off the main thread and delivers onResponse or
                // onErrorResponse back on the main thread, where initView can touch views.
                singleton.addToRequestQueue(imageRequest);

            }else {
                log(" url 为空");
                notifyRequestAdFail(TAG+" request failed");
            }

        }

        @Override
        public void onAdError(NativeAdError adError, INativeAdData adData) {
            if(isTimeOut){
                return;
            }
            String msg = " code : "+adError.getCode()+" msg : "+adError.getMsg();

            log(" 请求失败 msg : "+msg);
            notifyRequestAdFail(msg);

        }

        @Override
        public void onAdFailed(NativeAdError adError) {
            if(isTimeOut){
                return;
            }
            if(ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            String msg = " code : "+adError.getCode()+" msg : "+adError.getMsg();
            log(msg);
            notifyRequestAdFail(msg);
        }
    };

    /**
     * Shared by the skip label and its container. closeAd also stops the countdown.
     */
    private View.OnClickListener closeClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            log(" tv_skip onClick");
            closeAd();
        }
    };

    /**
     * Builds two stacked layers in rootView. adLayout holds the picture, title, description,
     * action button, gradient, optional skip button and ad tag. adLayout2, placed below it, shows
     * the host app's identity. It runs on the main thread from the Volley response.
     */
    private void initView(Bitmap bitmap) {
        log(" 网络图片请求成功");
        if(mNativeData == null || ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }

        RelativeLayout adLayout = new RelativeLayout(ctx);
        // The id lets adLayout2 be placed BELOW this layer.
        adLayout.setId(999);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float height = dm.heightPixels;
        RelativeLayout.LayoutParams splashLayoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // For example, a screen height of 2000 px gives a 1740 px ad layer; adLayout2 takes the
        // space below it.
        splashLayoutParam.height = (int)(height*0.87f);
        rootView.addView(adLayout, splashLayoutParam);


        picSize = getPictureParams(ctx, bitmap);

        ImageView imageView = new ImageView(ctx);
        // Ids 1 and 2 let the title sit below the image and the description below the title.
        imageView.setId(1);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        // Both the picture and the button pass the clicked view to the SDK's onAdClick before
        // notifying the host.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNativeData != null){
                    log("mNativeData 调用点击");
                    mNativeData.onAdClick(v);
                }
                notifyClickAd();
            }
        });
        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(picSize.width, picSize.height);
        tParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The picture starts one fifth of the screen height from the top, for example 400 px on a
        // 2000 px screen.
        tParams.setMargins(0,(int)(height/5),0,0);
        adLayout.addView(imageView, tParams);

        TextView titleView = new TextView(ctx);
        titleView.setId(2);
        titleView.setText(this.mNativeData != null? this.mNativeData.getTitle():"");
        titleView.setTextSize(24);
        titleView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.BELOW, imageView.getId());
        titleParams.setMargins(0, 30, 0, 20);
        adLayout.addView(titleView, titleParams);
        LogUtil.LogDByDebug(TAG + " request success" + " mNativeData.getTitle() : " +mNativeData.getTitle());
        LogUtil.LogDByDebug(TAG + " request success" + " mNativeData.getDesc() : " +mNativeData.getDesc());

        TextView descView = new TextView(ctx);
        descView.setText(mNativeData != null ? mNativeData.getDesc() : "");
        descView.setTextSize(14);
        descView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        descParams.addRule(RelativeLayout.BELOW, titleView.getId());
        adLayout.addView(descView, descParams);

        Button clickButton = new Button(ctx);
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNativeData != null){
                    log("mNativeData 调用点击");
                    mNativeData.onAdClick(clickButton);
                }
                notifyClickAd();
            }
        });
        RelativeLayout.LayoutParams clickParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        clickParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        clickParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        clickParams.setMargins(0,0,0,100);
        // The button background is looked up by name in the host package's R class; without it
        // the button keeps its default background.
        int drawableId = getIdByName(ctx,"drawable","btn_action");
        // getIdByName returns -1 when the resource is absent.
        if (drawableId != -1) {
            Drawable background = ctx.getResources().getDrawable(drawableId); // 图片的id
            clickButton.setBackgroundDrawable(background);
        }

        adLayout.addView(clickButton, clickParams);

        int[] colors1 = {0xfffb7f7f, 0xfffb5757, 0xfff93838};
        int[] colors2 = {0xff4497f3, 0xff317da1, 0xff2365c3};
        int[] colors3 = {0xffff8109, 0xfffe7419, 0xfffd6a24};
        int[] colors4 = {0xff66CD98, 0xff4EC18B, 0xff3CB981};
        int[] colors = colors1;
        Random random =  new Random();
        // nextInt(4) + 1 yields 1 to 4, so each of the four top-to-bottom gradients is equally
        // likely. The colors1 initial value only satisfies definite assignment.
        int palette = random.nextInt(4) + 1;
        switch (palette){
            case 1:
                colors = colors1;
                break;
            case 2:
                colors = colors2;
                break;
            case 3:
                colors = colors3;
                break;
            case 4:
                colors = colors4;
                break;
        }
        LogUtil.LogDByDebug(TAG + " palette : " + palette);
        //创建渐变颜色对象
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
        //在创建好的渐变颜色对象添加到主布局中
        adLayout.setBackgroundDrawable(gradient);



        log(" 跳过按钮 : "+adzConfig.skipBtn);
        // The skip control and countdown appear only when skipBtn is 1; otherwise no timer is
        // started here.
        if (adzConfig.skipBtn == 1){
            showSkipButton(adLayout);
        }


        TextView adTagLabel = new TextView(ctx);
        adTagLabel.setBackgroundColor(Color.argb(180, 30, 30, 30));
        adTagLabel.setTextColor(Color.WHITE);
        adTagLabel.setTextSize(9);
        adTagLabel.setText("广告");
        RelativeLayout.LayoutParams adTagParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adTagParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adTagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        adTagParams.setMargins(2, 0, 2, 0);
        adLayout.addView(adTagLabel, adTagParams);

        // Exposure is reported to the host and to the SDK after the ad layer is attached; onAdShow
        // receives adLayout itself.
        notifyShowAd();
        if (this.mNativeData != null) {
            log("mNativeData 调用曝光");
            this.mNativeData.onAdShow(adLayout);
        }


        // White lower layer that fills rootView below adLayout and centres the app icon, name and
        // tagline.
        RelativeLayout adLayout2 = new RelativeLayout(ctx);
        adLayout2.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, adLayout.getId());
        rootView.addView(adLayout2, params);

        RelativeLayout textAd = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        adLayout2.addView(textAd, p);

        // getAppIcon returns null on any lookup error. The icon is then left out, and the name is
        // neither placed right of it nor given a left margin.
        Drawable appIcon = getAppIcon(ctx);
        ImageView appIconView = new ImageView(ctx);
        appIconView.setId(666);
        if(appIcon != null) {
            appIconView.setImageDrawable(appIcon);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(CommonUtil.dip2px(ctx, 50), CommonUtil.dip2px(ctx, 50));
            textAd.addView(appIconView, iconParams);
        }
        TextView appNameView = new TextView(ctx);
        appNameView.setText(getAppName(ctx));
        appNameView.setTextSize(24);
        appNameView.setTextColor(Color.BLACK);
        appNameView.setId(888);
        RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if(appIcon != null) {
            tp.addRule(RelativeLayout.RIGHT_OF, appIconView.getId());
            tp.setMargins(30, 0, 0, 0);
        } else {
            tp.setMargins(0, 0, 0, 0);
        }
        textAd.addView(appNameView, tp);
        TextView appDescView = new TextView(ctx);
        appDescView.setTextSize(16);
        appDescView.setText(getAppDesc());
        RelativeLayout.LayoutParams tvp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts the tagline under the app name, left-aligned with it.
        tvp.addRule(RelativeLayout.ALIGN_LEFT, appNameView.getId());
        tvp.addRule(RelativeLayout.BELOW, appNameView.getId());
        textAd.addView(appDescView, tvp);
    }

    /**
     * Loads the icon of the package named by UserApp.getAppPkgName. Any exception is printed and
     * gives null.
     */
    public static Drawable getAppIcon(Context context) {
        try {

            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(UserApp.getAppPkgName(context), 0);
            return ai.loadIcon(pm);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns the label of the package named by UserApp.getAppPkgName.
     */
    private String getAppName(Context context) {
        ApplicationInfo ai = null;
        PackageManager pm = null;
        try {
            pm = context.getPackageManager();
            ai = pm.getApplicationInfo(UserApp.getAppPkgName(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) pm.getApplicationLabel(ai);
    }
    /**
     * Picks one of two fixed taglines, depending on whether the current app is a game.
     */
    private String getAppDesc() {
        if (UserApp.curApp().isGameApp()) {
            return "游戏创造快乐";
        }else {
            return "完美应用，您的生活助手";
        }
    }
    /**
     * Adds a top-right skip control and starts the countdown. A clickable container wraps the
     * ic_ad_skip background at its intrinsic size, with the count on the left and a skip label on
     * the right. Sizes scale with density: at density 3 the container is 60 px wider and 120 px
     * taller than the background, 30 px from the top and 60 px from the right.
     */
    private void showSkipButton(RelativeLayout layout) {
        final TextView tv_skip = new TextView(ctx);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        float density = dm.density; //得到屏幕的缩放密度
        Drawable bg = ctx.getResources().getDrawable(R.drawable.ic_ad_skip);//得到背景图片
        RelativeLayout textViewLayout = new RelativeLayout(ctx);
        textViewLayout.setBackgroundDrawable(bg);//为布局设置背景图片
        textViewLayout.setPadding(0, 0, 0, 0);
        int width = bg.getIntrinsicWidth(); //得到背景图片的宽
        int height = bg.getIntrinsicHeight();//得到背景图片的高
        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(width, height); //设置文字所需的参数
        childParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        RelativeLayout tvContainer = new RelativeLayout(ctx);
        tvContainer.setOnClickListener(closeClick);


        int marginRight = (int) (20 * density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width + marginRight, height + (int) (40 * density));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        tvContainer.addView(textViewLayout, childParams);
        params.setMargins(0, (int) (10 * density), marginRight, 0);
        if (layout != null) {
            layout.addView(tvContainer, params);
        }

        RelativeLayout.LayoutParams tvCountParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvCountParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        tvCountParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // 15% of the background width is used as the left inset of the count and the right inset
        // of the label, for example 15 px for a 100 px background.
        int left = (int) (width *0.15f);
        tvCountParams.setMargins(left, 0, 0, 0);
        // Starts with the full time. The first tick, one second later, shows one less.
        tv_skip.setText(Integer.toString(timeNumber));
        tv_skip.setTextSize(16);
        textViewLayout.addView(tv_skip, tvCountParams);//设置倒计时文字相对于左边外边框的位置

        final RelativeLayout.LayoutParams tvRightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        tvRightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        tvRightParams.setMargins(0, 0, left, 0);

        // First tick after one second, then one per second, applied on the UI thread. At 0 the
        // timer is cancelled and the ad closes. A start value of 0 or less closes the ad on the
        // first tick. A skip tap or finish cancels it earlier.
        timer = new Timer();
        timer.schedule(new TimerTask() { //设置一个计时器
            @Override
            public void run() {
                  // Checked on the timer thread, before anything is posted to the main thread.
                  if(ctx == null || ((Activity) ctx).isFinishing()){
                      return;
                  }
                ((Activity) ctx).runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        // The decrement and text update run on the main thread, so timeNumber and
                        // tv_skip change only there.
                        timeNumber--;
                        tv_skip.setText(String.valueOf(timeNumber));
                        if (timeNumber <= 0) {
                            timer.cancel();
                            closeAd();
                        }
                    }
                });
            }
        }, 1000, 1000);

        TextView tvRight = new TextView(ctx);
        tvRight.getPaint().setFakeBoldText(true); //对文字进行加粗
        tvRight.setText("跳过");
        tvRight.setTextSize(16);
        tvRight.setTextColor(Color.WHITE);
        textViewLayout.addView(tvRight, tvRightParams);//设置"跳过"文字相对于右边外边框的位置

        // The label and its container both close the ad.
        tvRight.setOnClickListener(closeClick);
    }

    /**
     * Stops the countdown first so no further tick calls this again. It notifies the host only
     * while the Activity is still alive.
     */
    private void closeAd(){
        if (timer != null) {
            timer.cancel();
        }

        if(ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }

        log(" 关闭广告");
        notifyCloseAd();
    }

    /**
     * Finds a resource id by reflection. It loads <package>.R, picks the nested class whose name
     * after '$' equals className (for example "com.x.R$drawable" gives "drawable"), and reads its
     * static int field name. It returns -1 when no nested class matches or on any exception, such
     * as a missing R class or field.
     */
    public static int getIdByName(Context context, String className, String name) {
        String packageName = context.getPackageName();
        Class r = null;
        int id = -1;
        try {
            r = Class.forName(packageName + ".R");

            Class[] classes = r.getClasses();
            Class desireClass = null;

            for(int i = 0; i < classes.length; ++i) {
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }

            if (desireClass != null) {
                id = desireClass.getField(name).getInt(desireClass);
            }
        } catch (Exception e) {
            LogUtil.LogDByDebug(name + " is not exits");
            id = -1;
        }

        return id;
    }

    /**
     * Pixel width and height that the ad picture is laid out at.
     */
    class PicSize{
        public int width;
        public int height;
    }

    /**
     * Scales the bitmap so that its longer side is 80% of the screen width, keeping the aspect
     * ratio. With a 1080 px screen, a 1280x720 bitmap gives per = 864/1280 = 0.675 and a size of
     * 864x486. A 720x1280 bitmap gives 486x864. A square bitmap uses the width branch.
     */
    private PicSize getPictureParams(Context context, Bitmap bitmap) {
        float screenWidth = BaseActivityHelper.getScreenWidth(context);
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();

        float per = screenWidth*0.8f / w ;
        if (w < h) {
            per = screenWidth*0.8f / h;
        }
        PicSize picSize = new PicSize();
        picSize.width = (int) (w * per);
        picSize.height = (int) (h * per);
        return picSize;
    }


    @Override
    public void onFinishClearCache() {
        //关闭广告之后可摧毁一些信息，例如广告视图、监听器等
        log(" onFinishClearCache");
        if (timer != null) {
            timer.cancel();
        }
        if(rootView != null) {
            rootView.removeAllViews();
        }

        if(mNativeAd != null){
            mNativeAd.destroyAd();
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    //====================打印===================================
    private void log(String msg){
        // Built from the configured platform id rather than ADPLAT_ID, so adPlatConfig must be set
        // before any log call.
        TAG = adPlatConfig.platId+"------Oppo Native Splash ";
        LogUtil.LogDByDebug(TAG + msg);
    }

}
