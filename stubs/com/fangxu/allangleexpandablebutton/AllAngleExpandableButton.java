package com.fangxu.allangleexpandablebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Stand-in for the all-angle expandable button library (it can't be had here): a row of icon
 * buttons. The first (index 0) expands and collapses the others; a click on any reports its index.
 * Icons set on a ButtonData later show when the row is next expanded.
 */
public class AllAngleExpandableButton extends LinearLayout {

    private List<ButtonData> buttonDatas;
    private ButtonEventListener listener;
    private boolean expanded;

    public AllAngleExpandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setButtonDatas(List<ButtonData> buttonDatas) {
        this.buttonDatas = buttonDatas;
        expanded = false;
        show();
    }

    public void setButtonEventListener(ButtonEventListener listener) {
        this.listener = listener;
    }

    private void show() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < buttonDatas.size(); i++) {
            if (i > 0 && !expanded) {
                break;
            }
            ButtonData data = buttonDatas.get(i);
            ImageView view = new ImageView(getContext());
            int padding = (int) (data.paddingDp * density);
            view.setPadding(padding, padding, padding, padding);
            view.setImageDrawable(data.icon);
            view.setBackgroundColor(data.backgroundColor);
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked(index);
                }
            });
            addView(view, new LayoutParams((int) (48 * density), (int) (48 * density)));
        }
    }

    private void clicked(int index) {
        if (listener != null) {
            listener.onButtonClicked(index);
        }
        expanded = index == 0 && !expanded;
        show();
        if (listener != null) {
            if (expanded) {
                listener.onExpand();
            } else {
                listener.onCollapse();
            }
        }
    }
}
