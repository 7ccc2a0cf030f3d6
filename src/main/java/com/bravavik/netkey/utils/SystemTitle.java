/*
 * Custom title bar that inflates one of several title layouts, chosen by app channel and device
 * model, and exposes its back button and title text. The layout is picked once, at construction,
 * and added as the only child. setTitle, setBackListener and hideBackButton then act on the two
 * views found in it, and do nothing if an id was absent.
 */
package com.bravavik.netkey.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavik.netkey.R;

import com.bravavik.netkey.channel.AppChannel;

public class SystemTitle extends LinearLayout
{
    private Button backButton;
    private TextView titleContent;
    private View rootView;

    public SystemTitle(Context context)
    {
        super(context);
        init(context);
    }

    public SystemTitle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.setLayoutParams(params);

        LayoutInflater inflater = LayoutInflater.from(context);

        // Model names are matched exactly and case-sensitively here; the padding check below
        // ignores case.
        String model = android.os.Build.MODEL;
        AppChannel.ChannelType channel = AppChannel.fromPackageName(context.getPackageName());

        // SHDS maps only the two Honor X1 model strings to its own layout. DMZM also maps MI NOTE
        // LTE and NX601J. Other channels use a separate Honor X1 layout, so a GEM-703L gets
        // system_title_honorx1_shds under SHDS or DMZM but system_title_honorx1 otherwise. Any
        // unmatched model gets system_title.
        if (channel == AppChannel.ChannelType.SHDS) {
            if (model.equals("X1 7.0") || model.equals("GEM-703L")) {
                rootView = inflater.inflate(R.layout.system_title_honorx1_shds, null);
            } else {
                rootView = inflater.inflate(R.layout.system_title, null);
            }
        } else if (channel == AppChannel.ChannelType.DMZM) {
            if (model.equals("MI NOTE LTE")) {
                rootView = inflater.inflate(R.layout.system_title_note, null);
            } else if (model.equals("X1 7.0") || model.equals("GEM-703L")) {
                rootView = inflater.inflate(R.layout.system_title_honorx1_shds, null);
            } else if (model.equals("NX601J")) {
                rootView = inflater.inflate(R.layout.system_title_x6, null);
            } else {
                rootView = inflater.inflate(R.layout.system_title, null);
            }
        } else {
            if (model.equals("MI NOTE LTE")) {
                rootView = inflater.inflate(R.layout.system_title_note, null);
            } else if (model.equals("NX601J")) {
                rootView = inflater.inflate(R.layout.system_title_x6, null);
            } else if (model.equals("X1 7.0") || model.equals("GEM-703L")) {
                rootView = inflater.inflate(R.layout.system_title_honorx1, null);
            } else {
                rootView = inflater.inflate(R.layout.system_title, null);
            }
        }

        // Every candidate layout must define these two ids; otherwise the fields stay null and the
        // public setters silently skip them.
        backButton = (Button) rootView.findViewById(R.id.bt_system_back);
        titleContent = (TextView) rootView.findViewById(R.id.tv_system_content);

        // NX505J和Coolpad8750机型给标题设置左内边距
        if (model.equalsIgnoreCase("NX505J") || model.equalsIgnoreCase("Coolpad8750")) {
            // setPadding takes raw pixels, so 170 is not scaled for screen density.
            titleContent.setPadding(170, 0, 0, 0);
        }

        // rootView was inflated with a null parent, so the layout_* attributes on its root are not
        // applied here.
        addView(rootView);
    }

    /**
     * 
     * @param title 设置系统条上显示的标题。
     */
    public void setTitle(String title)
    {
        if (titleContent != null) {
            titleContent.setText(title);
        }
    }

    /**
     * 设置系统条上返回按钮的事件。
     * 
     * @param listener
     */
    public void setBackListener(OnClickListener listener)
    {
        // Assigning a listener also makes the button visible again after an earlier
        // hideBackButton.
        if (backButton != null) {
            backButton.setVisibility(VISIBLE);
            backButton.setOnClickListener(listener);
        }
    }

    public void hideBackButton()
    {
        if (backButton != null) {
            // INVISIBLE keeps the button's space in the layout, so the title does not shift.
            backButton.setVisibility(INVISIBLE);
        }
    }
}
