/*
 * Shows a full-width sharing sheet at the bottom of the screen, with a grid of share targets from
 * ShareAdapter. newInstance packs the share fields into arguments, onCreate unpacks them, and
 * onCreateView wires the grid and the cancel button to this fragment. Tapping a grid item maps its
 * drawable id to a WeChat platform name and passes the fields to ShareUtils.showOnekeyshare. Any
 * other item, or the cancel button, only dismisses the sheet.
 */
package com.syradex.mp3.downloader.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.adapter.ShareAdapter;
import com.syradex.mp3.downloader.utils.ShareUtils;
import com.syradex.mp3.downloader.view.MyWrapGridView;

public class ShareDialog extends DialogFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
    private String thumb,title,url,text,musicUrl,lrcUrl;
    private ShareAdapter adapter;

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm=new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Runs after super.onStart so the dialog window exists. It stretches the window to the
        // full screen width and keeps the height it already has.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    /**
     * The values travel in a Bundle so they survive fragment re-creation. The keys must match the
     * ones read in onCreate.
     */
    public static ShareDialog newInstance(String title, String text,String url,String thumb,String musicUrl) {
        ShareDialog shareDialog=new ShareDialog();
        Bundle bundle=new Bundle();
        bundle.putString("title",title);
        bundle.putString("text",text);
        bundle.putString("url",url);
        bundle.putString("thumb",thumb);
        bundle.putString("musicUrl",musicUrl);
        shareDialog.setArguments(bundle);
        return shareDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment must be built through
        // newInstance.
        Bundle bundle=getArguments();
        thumb=bundle.getString("thumb");
        title=bundle.getString("title");
        text=bundle.getString("text");
        url=bundle.getString("url");
        musicUrl=bundle.getString("musicUrl");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.share_dialog,container,false);
        MyWrapGridView gridView=(MyWrapGridView) rootView.findViewById(R.id.share_dialog_gridView);
        adapter=new ShareAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // A colour drawable of zero is transparent, so tapping an item shows no selector
        // highlight.
        gridView.setSelector(new ColorDrawable(0));
        rootView.findViewById(R.id.share_dialog_cancel).setOnClickListener(this);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // Bottom gravity plus the full width set in onStart makes the dialog sit as a sheet along
        // the lower edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PopupAnimation);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String platform;
        // getItem returns a drawable resource id. The id, not the position, selects the platform,
        // so reordering the adapter keeps the same mapping.
        switch (adapter.getItem(position)){
            case R.drawable.ssdk_oks_classic_wechatmoments:
                platform= WechatMoments.NAME;
                break;
            case R.drawable.ssdk_oks_classic_wechat:
                platform= Wechat.NAME;
                break;
            // Any other icon has no mapped platform, so the sheet closes without sharing.
            default:
                dismiss();
                return;
        }
        // The fields are passed as title, url, thumb, text, platform, musicUrl, which is not the
        // parameter order of newInstance.
        ShareUtils.showOnekeyshare(getActivity(),title,url,thumb,text,platform,musicUrl);
        dismiss();
    }
}
