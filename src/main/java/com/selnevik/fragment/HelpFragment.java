/*
 * Shows the help menu: it turns the activity's title bar into a back arrow with a white help
 * title, hides the PDF view, and opens HelpManualFragmen on the back stack when either help entry
 * is tapped. The help title is shown in onResume and hidden in onPause, so it is visible only
 * while this screen is in front.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.joanzapata.pdfview.PDFView;

public class HelpFragment extends SelnevikBaseFragment {

    private ImageView actionbarLeftTitle;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with HelpManualFragmen, which hides these entries and shows the PDF
        // view instead.
        view = inflater.inflate(R.layout.selnevik_frag_help, null);
        initActionTitle();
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
        // The help title is hidden before the base class pauses, undoing what onResume showed.
        showHelpTitle(false);
        super.onPause();
    }

    private void initActionTitle() {
        setActionTitle();
        RelativeLayout actionTitleBg = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        actionTitleBg.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
        // The title bar's menu button gets a white back arrow; its clicks reach onClick, which
        // only shows the toggle.
        ImageButton actionbarAdd = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionbarAdd.setImageResource(R.drawable.ip116s_ic_back);
        actionbarAdd.setColorFilter(getResources().getColor(R.color.white));
        actionbarAdd.setOnClickListener(this);
        TextView tv_left_lable = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        tv_left_lable.setVisibility(View.VISIBLE);
        tv_left_lable.setText(R.string.selnevik_main_help);
        tv_left_lable.setTextColor(getResources().getColor(R.color.white));
        RelativeLayout aw1_help_rl = (RelativeLayout) view.findViewById(R.id.aw1_help_rl);
        aw1_help_rl.setOnClickListener(this);

        RelativeLayout ip116_help_rl = (RelativeLayout) view.findViewById(R.id.ip116_help_rl);
        ip116_help_rl.setOnClickListener(this);

        PDFView pdfView = (PDFView) view.findViewById(R.id.pdfView);
        // The PDF view in the shared layout is hidden on this menu screen.
        pdfView.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aw1_help_rl:
            // Both help entries lead to the same manual screen, added to the back stack so back
            // returns to this menu.
            case R.id.ip116_help_rl:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new HelpManualFragmen()).addToBackStack(null).commit();
                break;
            case R.id.action_menuAndback:
                showToggle();
                break;
            default:
                break;
        }
    }
}
