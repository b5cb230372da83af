/*
 * Popup that shows integer code-set ids as buttons, plus an add-all and a cancel button, and
 * reports the pick through CodeSelectListener. showCodeChoices adds these rows to the inflated
 * content view and then shows the popup. Each row's CodeChoiceClickListener forwards its list to
 * selectListener when one is set. The popup fills its parent in both directions.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

import java.util.ArrayList;
import java.util.List;

public final class CodeSelectPopup extends PopupWindow {

    private Context context;
    CodeSelectListener selectListener;

    public CodeSelectPopup(Context context) {
        // The inflated layout becomes the content view; showCodeChoices casts it to ViewGroup and
        // adds LinearLayout params, so the layout root must be a ViewGroup.
        super(LayoutInflater.from(context).inflate(R.layout.popup_code_select, null));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        View contentView = getContentView();
    }

    private void ensureContentView() {
        View contentView = getContentView();
    }

    private void setSelectListener(CodeSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Appends a text line, one button per id, then add-all and cancel, and removes nothing first;
     * for example, ids [3, 7] give buttons "3 ", "7 ", add-all and cancel.
     */
    public final void showCodeChoices(View anchor, List<Integer> codes) {
        TextView message = new TextView(context);
        message.setText("找到一些码库，请选择添加哪套或全部添加");
        message.setTextColor(context.getResources().getColor(android.R.color.holo_orange_dark));
        ((ViewGroup)getContentView()).addView(message);
        for (int code : codes) {
            Button button = new Button(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            button.setText(code + " ");
            // Each id gets its own one-element list, so tapping "7 " reports [7] alone.
            List<Integer> clist = new ArrayList<>();
            clist.add(code);
            button.setOnClickListener(new CodeChoiceClickListener(clist));
            ((ViewGroup)getContentView()).addView(button, param);
        }
        Button button = new Button(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setText("全部添加");
        ((ViewGroup)getContentView()).addView(button, param);
        // Passes the caller's list itself, so add-all reports every id given, such as [3, 7].
        button.setOnClickListener(new CodeChoiceClickListener(codes));

        button = new Button(context);
        new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setText("取消");
        // the cancel button is added with the same layout params as the "add all" button
        ((ViewGroup)getContentView()).addView(button, param);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CodeSelectPopup.this.dismiss();
            }
        });
        // Shown at the top of the anchor's window, offset 300 along x.
        showAtLocation(anchor, Gravity.TOP, 300, 0);
    }

    private final class CodeChoiceClickListener implements View.OnClickListener {

        private List<Integer> codes;
        public CodeChoiceClickListener(List<Integer> codes) {
            this.codes = codes;
        }

        @Override
        public final void onClick(View v) {
            // Does nothing while no listener is set; selectListener is read on each tap, and a
            // code tap does not dismiss the popup.
            if (selectListener != null) {
                selectListener.onCodesSelected(codes);
            }
        }
    }

    public interface CodeSelectListener {
        void onCodesSelected(List<Integer> codes);
    }

}
