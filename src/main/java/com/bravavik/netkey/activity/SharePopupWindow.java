/*
 * Builds a full-width share popup whose layout depends on the app channel and the device model.
 * All six share icons are wired to one caller-supplied click listener, and the popup dismisses
 * itself on touches above the icon panel. The constructor inflates the layout first, then
 * initViews looks up the icons in it, and only then are the listeners set.
 */
package com.bravavik.netkey.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bravavik.netkey.channel.AppChannel;

import com.bravavik.netkey.R;

/**
 * 分享弹出窗体，继承自PopupWindow，构造函数传入的OnClickListener处理各分享按钮的点击。
 */
public class SharePopupWindow extends PopupWindow {

	/**
	 * Package-visible so SharePopupTouchListener can find pop_layout inside it.
	 */
	View contentView;
	private ImageView weixinView,sinaView,qzoneView,qqView,friendView,tencentView;
	/**
	 * Derived from the package name; only CMZM changes which layout is inflated.
	 */
	private AppChannel.ChannelType channel;
	public SharePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		// Build.MODEL prefixes pick one of three layouts: one shared by the first three prefixes,
		// one for the fourth prefix, and a default. CMZM builds use the _cm variants of the same
		// three layouts.
		String model = Build.MODEL;		
		channel = AppChannel.fromPackageName(context.getPackageName());
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(channel == AppChannel.ChannelType.CMZM){
			if (model.startsWith("MX4") || model.startsWith("m1") || model.startsWith("M3")) {
				contentView = inflater.inflate(R.layout.alert_dialog_new_mx4_cm, null);
			} else if(model.startsWith("Coolpad 8675")){
	    		contentView = inflater.inflate(R.layout.alert_dialog_new_coolpadf2_cm,
	    				null);
	    	}else{
				contentView = inflater.inflate(R.layout.alert_dialog_new_cm, null);
			}
		}else{
		if (model.startsWith("MX4") || model.startsWith("m1") || model.startsWith("M3")) {
			contentView = inflater.inflate(R.layout.alert_dialog_new_mx4, null);
		} else if(model.startsWith("Coolpad 8675")){
    		contentView = inflater.inflate(R.layout.alert_dialog_new_coolpadf2,
    				null);
    	}else{
			contentView = inflater.inflate(R.layout.alert_dialog_new, null);
		}
		}
		// Must run after contentView is inflated and before the listeners below are set, because
		// it reads the icon views from that layout; every layout variant has to contain all six
		// icon ids.
		initViews();
		// 设置按钮监听
		weixinView.setOnClickListener(itemsOnClick);
		sinaView.setOnClickListener(itemsOnClick);
		qzoneView.setOnClickListener(itemsOnClick);
		friendView.setOnClickListener(itemsOnClick);
		qqView.setOnClickListener(itemsOnClick);
		tencentView.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		contentView.setOnTouchListener(new SharePopupTouchListener(this));
	}

	/**
	 * Looks up each of the six share icons by id in whichever layout the constructor inflated.
	 */
	private void initViews() {
		weixinView = (ImageView)contentView.findViewById(R.id.iv_weixin);
		sinaView = (ImageView) contentView.findViewById(R.id.iv_sina);
		qzoneView = (ImageView)contentView.findViewById(R.id.iv_qzone);
		friendView = (ImageView)contentView.findViewById(R.id.iv_friend);
		qqView = (ImageView)contentView.findViewById(R.id.iv_qq);
		tencentView = (ImageView)contentView.findViewById(R.id.iv_tencent);	
		
	}

}
