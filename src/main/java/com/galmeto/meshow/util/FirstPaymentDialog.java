/*
 * Builds and shows the first-payment guide dialog. show inflates the layout and creates an image
 * loader backed by a "picture" cache. It reads up to three reward items from UserSession, showing
 * one row per item. It then sets the title and action button from state: -1 and 0 link to
 * PaymentMethodsClickListener, which opens the payment page, and 1 links to
 * CloseDialogClickListener, which claims the reward. Both listeners read the package fields
 * context, dialog and roomId from this object, so show must run before either is clicked.
 */
package com.galmeto.meshow.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.model.StringPair;
import com.galmeto.meshow.util.image.ImageBindings;
import com.galmeto.meshow.util.image.ImageCache;
import com.galmeto.meshow.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次充值引导的展示窗口
 */
public class FirstPaymentDialog {

    /**
     * 日志标识符
     */
    private static final String logTag = FirstPaymentDialog.class.getSimpleName();

    /**
     * Also used by PaymentMethodsClickListener as the context that starts the payment page.
     */
    Context context;

    /**
     * 显示用的dialog
     */
    Dialog dialog;

    /**
     * 房间id
     */
    int roomId;

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 第一个礼物项目的组件
     */
    private View presentOneView;

    /**
     * 第一个礼物的图标
     */
    private ImageView presentOneIcon;

    /**
     * 第一个礼物的文字介绍
     */
    private TextView presentOneContent;

    /**
     * 第二个礼物项目的组件
     */
    private View presentTwoView;

    /**
     * 第二个礼物的图标
     */
    private ImageView presentTwoIcon;

    /**
     * 第二个礼物的文字介绍
     */
    private TextView presentTwoContent;

    /**
     * 第三个礼物项目的组件
     */
    private View presentThreeView;

    /**
     * 第三个礼物的图标
     */
    private ImageView presentThreeIcon;

    /**
     * 第三个礼物的文字介绍
     */
    private TextView presentThreeContent;

    /**
     * 按钮本身
     */
    private Button actionButton;

    /**
     * 当前的状态
     */
    private int state = -1;

    /**
     * 加载图片的加载器
     */
    private ImageLoader imageLoader;

    /**
     * 用到的图片缓存
     */
    private ImageCache imageSource;

    /**
     * 奖励或充值引导的物品
     */
    private List items = new ArrayList<StringPair>();

    /**
     * 充值按钮的响应事件
     */
    private View.OnClickListener fillMoneyListener = new PaymentMethodsClickListener(this);

    /**
     * 领取奖品按钮的响应事件
     */
    private View.OnClickListener claimListener = new CloseDialogClickListener(this);

    /**
     * 构造一个窗口对象
     * @param context
     */
    public FirstPaymentDialog(Context context, int state) {
        this.context = context;
        this.state = state;
    }

    /**
     * 构造一个窗口对象
     * @param context
     */
    public FirstPaymentDialog(Context context, int state, int roomId) {
        // roomId stays 0 with the other constructor; PaymentMethodsClickListener forwards it only
        // when it is above 0.
        this.context = context;
        this.state = state;
        this.roomId = roomId;
    }

    /**
     * 显示充值窗口
     */
    public final void show() {
        // A new Dialog is made on each call, so after two calls the field and the listeners refer
        // only to the newest one.
        dialog = new Dialog(context, R.style.Theme_KKDialog);
        // Touches outside do not close the dialog; the action button closes it after its click.
        dialog.setCanceledOnTouchOutside(false);
        View layout = LayoutInflater.from(context).inflate(R.layout.kk_first_payment_window, null);

        // 初始化加载器以及图片来源
        imageLoader = new ImageLoader(context, (int) (86 * AppConfig.density), (int) (64 * AppConfig.density));
        // The memory cache size comes from ApiRequests and is set before the cache is given to the
        // loader.
        imageSource = new ImageCache("picture");
        imageSource.memCacheSize = ApiRequests.getMemoryCacheSize(context);
        imageLoader.setImageCache(ImageBindings.getImageCache(context, imageSource));

        // 初始化各个组件
        titleView = (TextView) layout.findViewById(R.id.present_title);
        presentOneView = layout.findViewById(R.id.present_one);
        presentOneIcon = (ImageView) layout.findViewById(R.id.present_one_icon);
        presentOneContent = (TextView) layout.findViewById(R.id.present_one_content);
        presentTwoView = layout.findViewById(R.id.present_two);
        presentTwoIcon = (ImageView) layout.findViewById(R.id.present_two_icon);
        presentTwoContent = (TextView) layout.findViewById(R.id.present_two_content);
        presentThreeView = layout.findViewById(R.id.present_three);
        presentThreeIcon = (ImageView) layout.findViewById(R.id.present_three_icon);
        presentThreeContent = (TextView) layout.findViewById(R.id.present_three_content);
        actionButton = (Button) layout.findViewById(R.id.present_btn);

        // 获取赠送物品
        items = UserSession.getInstance().getFillMoneyList();

        // 如果获取结果为空则直接给一个空列表
        if (items == null) {
            items = new ArrayList<StringPair>();
            final String msg = "items == null";
        }

        // 按照礼物项目来更改视图
        switch (items.size()) {
            case 0:
                presentOneView.setVisibility(View.GONE);
                presentTwoView.setVisibility(View.GONE);
                presentThreeView.setVisibility(View.GONE);
                break;
            case 1:
                presentOneView.setVisibility(View.VISIBLE);
                presentTwoView.setVisibility(View.GONE);
                presentThreeView.setVisibility(View.GONE);
                bindPresentItem(0, presentOneIcon, presentOneContent);
                break;
            case 2:
                presentOneView.setVisibility(View.VISIBLE);
                presentTwoView.setVisibility(View.VISIBLE);
                presentThreeView.setVisibility(View.GONE);
                bindPresentItem(0, presentOneIcon, presentOneContent);
                bindPresentItem(1, presentTwoIcon, presentTwoContent);
                break;
            case 3:
                presentOneView.setVisibility(View.VISIBLE);
                presentTwoView.setVisibility(View.VISIBLE);
                presentThreeView.setVisibility(View.VISIBLE);
                bindPresentItem(0, presentOneIcon, presentOneContent);
                bindPresentItem(1, presentTwoIcon, presentTwoContent);
                bindPresentItem(2, presentThreeIcon, presentThreeContent);
                break;
            default:
                break;
        }

        // 设置按钮的状态
        switch (state) {
            case -1:
                titleView.setText(R.string.kk_fill_first_no_money);
                actionButton.setText(R.string.kk_task_must_fillmoney);
                actionButton.setOnClickListener(fillMoneyListener);
                break;
            case 0:
                titleView.setText(R.string.kk_fill_first_task);
                actionButton.setText(R.string.kk_task_must_fillmoney);
                actionButton.setOnClickListener(fillMoneyListener);
                break;
            case 1:
                titleView.setText(R.string.kk_fill_first_task_complete);
                actionButton.setText(R.string.kk_task_must_get);
                actionButton.setOnClickListener(claimListener);
                break;
            default:
                break;
        }

        // The content must be set before show so the dialog appears with the filled layout.
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * 绑定数据到各个组件上，该方法不考虑index合法性，方便快速构建，需要调用者在调用该方法之间保证下标的合法性
     * @param index 需要绑定的奖励 下标
     * @param icon 显示奖励icon的组件
     * @param content 显示奖励文本的组件
     */
    private void bindPresentItem(int index, ImageView icon, TextView content) {
        imageLoader.loadImage(((StringPair) items.get(index)).first, icon);
        content.setText(((StringPair) items.get(index)).second);
    }
}
