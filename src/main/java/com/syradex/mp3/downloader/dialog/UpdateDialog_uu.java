/*
 * Shows an update prompt whose HTML text and force flag come from the fragment arguments. onCreate
 * reads the arguments, onCreateView inflates the layout and initView fills it. onCreateDialog
 * removes the title and blocks closing by outside touch and by the back key. Backing out and going
 * ahead with the update are both reported through a DismissCallback set with setDismissCallback.
 * Without a callback, update taps and back presses do nothing visible.
 */
package com.syradex.mp3.downloader.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syradex.mp3.downloader.R;

/**
 * 更新对话框
 * 强制更新时隐藏取消按钮, 返回键交给回调处理
 */
public class UpdateDialog_uu extends DialogFragment {

    /**
     * The host implements this. dismissDialog is called when the back key is released and
     * nextDialog when the update button is tapped. Neither call dismisses this fragment by itself.
     */
    public interface DismissCallback{
        public void dismissDialog();

        void nextDialog();
    }
    private TextView btn_update,btn_dismiss;
    private TextView tv_title,tvContent;
    private String content;//显示文本的内容
    /**
     * When true, the dismiss button is hidden, so the dialog can only be left through the
     * callbacks.
     */
    private boolean isforce=false;
    private DismissCallback dismissCallback;
    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback=dismissCallback;
    }

    /**
     * Sets no arguments, but onCreate reads them without a null check. Callers must supply a
     * Bundle with setArguments before the fragment is created.
     */
    public static UpdateDialog_uu newInstance() {
        return new UpdateDialog_uu();
    }
    public static UpdateDialog_uu newInstance(boolean isForce,String content) {
        UpdateDialog_uu dialog=new UpdateDialog_uu();
        Bundle bundle=new Bundle();
        bundle.putBoolean("isforce",isForce);
        bundle.putString("content",content);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key gives null content and false for isforce.
        content=getArguments().getString("content");
        isforce=getArguments().getBoolean("isforce");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.dialog_update,container,false);
        initView(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉原有的标题
        // Touching outside the dialog does not close it. Together with the key listener, this
        // leaves the buttons as the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The key listener fires on both key down and key up; dismissDialog runs on key up
                // only, once per back press. Back is consumed even with no callback set.
                if(keyCode== KeyEvent.KEYCODE_BACK){
                    if(dismissCallback!=null&&event.getAction()==KeyEvent.ACTION_UP){
                        dismissCallback.dismissDialog();
                    }
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void initView(View rootView) {
        tv_title=(TextView)rootView.findViewById(R.id.tv_title);
        tvContent=(TextView)rootView.findViewById(R.id.tv_content);
        btn_dismiss=(Button)rootView.findViewById(R.id.btn_dismiss);
        btn_update=(Button)rootView.findViewById(R.id.btn_update);
        // content is treated as HTML, so its tags become formatting instead of literal text.
        tvContent.setText(Html.fromHtml(content));
        // A forced update hides the dismiss button and colours the title with the primary colour.
        // An optional update shows the button and uses a grey title.
        if(isforce){
            btn_dismiss.setVisibility(View.GONE);
            tv_title.setTextColor(getResources().getColor(R.color.colorPrimary));
        }else{
            btn_dismiss.setVisibility(View.VISIBLE);
            tv_title.setTextColor(Color.parseColor("#666666"));
        }

             // Closes the fragment directly and does not notify dismissCallback.
             btn_dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Tapping update does not dismiss. The host decides in nextDialog whether to close
            // this dialog and what to show next.
            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dismissCallback!=null){
                        dismissCallback.nextDialog();
                    }
                }
            });
    }
}
