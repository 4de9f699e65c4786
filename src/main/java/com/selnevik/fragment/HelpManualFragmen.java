/*
 * Displays the help manual as a PDF stored under the app's files directory in temp/help.pdf. If
 * that file is missing, init downloads it from the cloud_server string resource plus
 * "/help/help.pdf" using OkHttpUtils tagged with this fragment, while a dialog shows percentage
 * progress; on success the PDF is loaded and the dialog shows a done message, on error a failure
 * message. Both the dialog's button and onDestroy cancel the request by that tag, and onDestroy
 * also closes the dialog.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.joanzapata.pdfview.PDFView;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;
import com.lzy.okhttputils.request.GetRequest;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 帮助文档fragment
 */
public class HelpManualFragmen extends SelnevikBaseFragment {

    /**
     * Static, so the URL is built once from the application instance when the class loads.
     */
    private static String pdfUrl = com.meltazo.ip116.Meltazo.getInstance().getString(R.string.cloud_server) + "/help/help.pdf";
    private ImageView actionbarLeftTitle;
    private View view;
    /**
     * Dialog and its views are created in showBuild and then updated by the download callback.
     */
    private Dialog build;
    private TextView buildtitle;
    private ProgressBar buildProgessBer;
    private ProgressBar buildProgessBer_conn;
    private Button buildButton;
    private PDFView pdfView;
    /**
     * Download target and read location, set in init and reused by display and onSuccess.
     */
    private String pdfDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_help, null);
        initActionTitle();
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTouchModeAboveNone();
        showHelpTitle(true);
    }

    @Override
    public void onPause() {
        showHelpTitle(false);
        super.onPause();
    }


    private void init() {
        RelativeLayout aw1_help_rl = (RelativeLayout) view.findViewById(R.id.aw1_help_rl);
        // The help-menu entries of the shared layout are hidden so only the PDF shows.
        aw1_help_rl.setVisibility(View.GONE);

        RelativeLayout ip116_help_rl = (RelativeLayout) view.findViewById(R.id.ip116_help_rl);
        ip116_help_rl.setVisibility(View.GONE);

        pdfDir = mContext.getFilesDir().getAbsolutePath() + "/temp";
        pdfView = (PDFView) view.findViewById(R.id.pdfView);
        pdfView.setVisibility(View.VISIBLE);
        File file = new File(pdfDir, "help.pdf");
        // Only the file's presence decides; an existing help.pdf is shown without contacting the
        // server.
        if (!file.exists()) {
            Log.e("--------", "---------------2---");
            // Tagging with this fragment is what lets cancelTag in onDestroy and in the dialog
            // button stop the download.
            GetRequest request = OkHttpUtils.get(pdfUrl).tag(this);
            // Building the callback already opens the progress dialog, so it is on screen before
            // the request runs.
            DownloadFileCallBack downloadFileCallBack = new DownloadFileCallBack(pdfDir, "help.pdf");
            request.execute(downloadFileCallBack);
        } else {
            display(pdfDir);
            Log.e("--------", "---------------1---");
        }
    }

    private void initActionTitle() {
        setActionTitle();
        RelativeLayout actionTitleBg = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        actionTitleBg.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
        ImageButton actionbarAdd = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionbarAdd.setImageResource(R.drawable.ip116s_ic_back);
        actionbarAdd.setColorFilter(getResources().getColor(R.color.white));
        actionbarAdd.setOnClickListener(this);
    }

    @Override
    public boolean onBack() {
        // Shows the toggle, then returns the base class's result.
        showToggle();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_menuAndback:
                showToggle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a download still running, so its callbacks stop once the fragment goes away,
        // and closes its dialog.
        OkHttpUtils.getInstance().cancelTag(this);
        if (build != null)
            build.dismiss();
        super.onDestroy();
    }

    private void showBuild() {
        // Uses the connecting-dialog layout, hiding its step bar and showing the connection bar
        // that downloadProgress updates.
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        buildtitle = (TextView) build.findViewById(R.id.login_wifi_others);
        buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        buildProgessBer.setVisibility(View.GONE);
        buildtitle.setTextColor(getResources().getColor(R.color.pt180_gray2));
        buildProgessBer_conn.setVisibility(View.VISIBLE);
        buildButton = (Button) build
                .findViewById(R.id.wifi_other_dialog_CANCEL_1);
        // Before completion this button aborts the download; after success or error it serves as
        // the OK that closes the dialog.
        buildButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OkHttpUtils.getInstance().cancelTag(HelpManualFragmen.this);
                build.dismiss();
            }

        });
    }

    private void display(String path) {
        // Always loads help.pdf from the given directory, matching the name the download writes.
        File file = new File(path, "help.pdf");
        pdfView.fromFile(file).load();
    }

    private class DownloadFileCallBack extends FileCallback {

        public DownloadFileCallBack(String destFileDir, String destFileName) {
            super(destFileDir, destFileName);

            // The dialog is shown as a side effect of constructing the callback.
            showBuild();
        }

        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // The dialog stays with a failure notice and an OK button; no PDF is shown.
            buildtitle.setText(R.string.selnevik_signup_fail);
            buildProgessBer_conn.setVisibility(View.INVISIBLE);
            buildButton.setText(R.string.selnevik_ok);
        }

        @Override
        public void onSuccess(File file, Call call, Response response) {
            // The PDF is loaded from disk before the dialog text changes to the done message.
            display(pdfDir);
            buildtitle.setText(R.string.selnevik_main_help_dow);
            buildProgessBer_conn.setVisibility(View.INVISIBLE);
            buildButton.setText(R.string.selnevik_ok);
        }

        @Override
        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            // Turns the 0..1 fraction into a percentage with two decimals, e.g. 0.12345 becomes
            // 1234.5, rounds to 1235, then 12.35, shown as "12.35%" with the bar set to 12.
            float progress_l = progress * 10000.0f;
            long progress_Ll = Math.round(progress_l);
            float progress_n = progress_Ll * 1.0f / 100;
            String pro = progress_n + "%";
            buildtitle.setText(pro);
            int buildProgessBer_conn_pro = (int) progress_n;
            buildProgessBer_conn.setProgress(buildProgessBer_conn_pro);
        }

    }


}
