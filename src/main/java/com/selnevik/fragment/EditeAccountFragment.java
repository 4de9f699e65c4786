/*
 * Runs the account editing screen: it shows the username and an editable nickname, lets the user
 * change the head icon, and forwards icon and alias changes through SystemUtility. Tapping the
 * icon opens a photo-source popup, which starts the camera or the gallery; onActivityResult passes
 * that image to starCropPhoto, and the crop result reaches setPicToView, which shows it, sends it,
 * and posts ViewUpdateHeadIconEvent. Each nickname edit is written to the app cache at once, and
 * onStop compares it with the value captured in onCreate before calling setUserAlias. The event
 * bus registration in onCreate is paired with the unregister in onDestroy.
 */
package com.selnevik.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.SystemUtility;
import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.custom.view.EditeAccountPopupWindow;
import com.selnevik.custom.view.SelectPicPopupWindow;
import com.selnevik.event.ViewUpdateHeadIconEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EditeAccountFragment extends AccountBaseFragment {

    private ImageView iv_head_icon;
    private EditText UserName_ed;
    private ImageView actionBack;
    /**
     * Inflated root, used by initView and by the editor-action listener to find the window token.
     */
    private View view;

    /**
     * Current head icon image: set from the cached file path in onResume or from the crop result
     * in setPicToView; while non-null, the back button sends it through setHeadIcon.
     */
    private Uri uri;
    private EditeAccountPopupWindow menuWindow; // 自定义的弹出框类
    private SelectPicPopupWindow menuWindowSelectPic;
    /**
     * The three request codes let onActivityResult tell camera, gallery and crop results apart.
     */
    private static final int RESULT_CAPTURE = 100;
    private static final int RESULT_PICK = 101;
    private static final int CROP_PHOTO = 102;

    private FragmentManager ftm;
    private RelativeLayout changpwdBtn, log_out_rl;
    private Button delpwdBtn;

    /**
     * Nickname as it was in onCreate, the baseline setHeadNikename compares against to decide
     * whether the alias changed.
     */
    private String name;
    /**
     * True only after a crop returned data; setHeadNikename clears it, so onStop sends the icon at
     * most once per new crop.
     */
    private boolean isSetHeadIcon = false;
    private static final Log LOG = Log.getLog();
    /**
     * Handles both buttons of the photo-source popup, closing the popup before acting on either
     * choice.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindowSelectPic.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    String state = Environment.getExternalStorageState();
                    // The camera is started only when external storage is mounted; otherwise the
                    // tap just closes the popup.
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes its image to headiconccd.jpg in the external storage
                        // root, and the RESULT_CAPTURE branch reads that same file back instead of
                        // using the returned intent.
                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "headiconccd.jpg")));
                        startActivityForResult(getImageByCamera, RESULT_CAPTURE);
                    }

                    break;
                case R.id.btn_pick_photo:
                    // Gallery pick limited to images; the chosen image's URI comes back as
                    // data.getData() under RESULT_PICK.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, RESULT_PICK);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBusFactory.getInstance().register(this);
        super.onCreate(savedInstanceState);
        // Captures the starting nickname so later edits can be detected in onStop.
        name = mApp.getCache().getUserNickname();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.selnevik_activity_userinfo, null);
        // The activity's fragment manager, used to pop this screen in onBack and to push the
        // change-password screen.
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        initView();
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        // The back button belongs to the activity's title bar rather than this layout; its click
        // arrives in this fragment's onClick.
        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        actionBack.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTouchModeAboveNone();
        String filename = mApp.getCache().getAccountImageURI(mApp.getCache().getUsername());
        // The stored icon path is keyed by username; a null or empty path leaves the current image
        // and uri untouched.
        if (filename != null && !filename.isEmpty()) {
            uri = Uri.fromFile(new File(filename));
            iv_head_icon.setImageURI(uri);
        }
    }

    @Override
    public boolean onBack() {
        setTouchModeAboveFull();
        // Removes this fragment from the back stack, then shows the toggle and reports the back
        // press as handled.
        ftm.popBackStack();
        main.showToggle();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ip116s_title_left_imgb:
                // Any non-null uri is sent here, including one only reloaded in onResume; read
                // errors are printed and do not stop the back navigation.
                if (uri != null) {
                    try {
                        SystemUtility.setHeadIcon(uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                SystemUtility.setUserAlias();
                // Closes the keyboard before leaving so it does not stay open over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(UserName_ed.getWindowToken(), 0);
                SystemUtility.setUserAlias();
                onBack();
                break;
            // rl_icon and log_out_rl are also wired to this listener but have no case, so their
            // clicks fall to default and do nothing.
            case R.id.iv_head_icon:
                showChooseDialog();
                break;
            case R.id.changpwdBtn:
                com.selnevik.ip116plus.fragment.IP116sChangePasswordFragment mChangePasswordFragment = new com.selnevik.ip116plus.fragment.IP116sChangePasswordFragment();
                // Replaces the content frame with the change-password screen and adds it to the
                // back stack, so going back returns here.
                FragmentTransaction fttCp = ftm.beginTransaction();
                fttCp.replace(R.id.content_frame, mChangePasswordFragment);
                fttCp.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fttCp.addToBackStack(null);
                fttCp.commit();
                break;
            case R.id.delpwdBtn:
                // The popup receives the cached username and password and this fragment as its
                // click listener, and is centred over the activity's mainView.
                menuWindow = new EditeAccountPopupWindow(getActivity(), this, mApp.getCache().getUsername(), mApp.getCache().getPassword());
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.mainView), Gravity.CENTER, 0, 0);
                break;
            default:
                break;
        }
    }

    private void initView() {
        ((ImageView) view.findViewById(R.id.ip116s_account_edit_imgv)).setColorFilter(getResources().getColor(R.color.white));
        RelativeLayout rl_icon = (RelativeLayout) view.findViewById(R.id.rl_icon);
        iv_head_icon = (ImageView) view.findViewById(R.id.iv_head_icon);
        iv_head_icon.setOnClickListener(this);
        rl_icon.setOnClickListener(this);
        log_out_rl = (RelativeLayout) view.findViewById(R.id.log_out_rl);
        log_out_rl.setOnClickListener(this);
        changpwdBtn = (RelativeLayout) view.findViewById(R.id.changpwdBtn);
        delpwdBtn = (Button) view.findViewById(R.id.delpwdBtn);
        changpwdBtn.setOnClickListener(this);
        delpwdBtn.setOnClickListener(this);
        UserName_ed = (EditText) view.findViewById(R.id.ip116s_account_user_et);
        // This local shadows the nickname field and holds the username shown in the email text
        // view.
        String name = mApp.getCache().getUsername();
        TextView tv = (TextView) view.findViewById(R.id.ip116s_account_email_tv);
        if (name != null) {
            tv.setText(name);
        }
        String nick = mApp.getCache().getUserNickname();
        if (nick != null) {
            UserName_ed.setText(nick);
            // Places the cursor after the existing nickname so typing continues at the end.
            UserName_ed.setSelection(nick.length());
        }
        UserName_ed.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit goes straight into the cache, with an empty box stored as an empty
                // string; the event then lets other views refresh.
                if (s.length() > 0) {
                    mApp.getCache().setUserNickname(s.toString());
                } else {
                    mApp.getCache().setUserNickname("");
                }
                EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
            }
        });
        UserName_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
                // Done only hides the keyboard; returning false leaves the default editor action
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_CAPTURE:
                if (resultCode == getActivity().RESULT_OK) {
                    // The camera result intent is ignored; the fixed output file is passed to the
                    // crop step.
                    starCropPhoto(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/headiconccd.jpg")));
                }
                break;
            case RESULT_PICK:
                if (resultCode == getActivity().RESULT_OK) {
                    // starCropPhoto returns without cropping if the gallery gave no URI.
                    starCropPhoto(data.getData());
                }
                break;
            case CROP_PHOTO:
                if (resultCode == getActivity().RESULT_OK) {
                    if (data != null) {
                        // The flag is set before setPicToView, which sends the icon now; onStop
                        // will send the cropped icon again through setHeadNikename.
                        isSetHeadIcon = true;
                        setPicToView(data);
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen flushes nickname and icon changes made while it was visible.
        setHeadNikename();
    }

    private void setHeadNikename() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(UserName_ed.getWindowToken(), 0);
        String nick = mApp.getCache().getUserNickname();
        if (nick != null) {
            // The alias is pushed only when the cached nickname differs from the onCreate value,
            // e.g. "Ann" edited to "Anna" calls setUserAlias, while an unchanged or null nickname
            // does not.
            if (!nick.equals(name)) {
                SystemUtility.setUserAlias();
            }
        }
        // The icon is resent only after a new crop, not for a uri merely reloaded in onResume.
        if (uri != null && isSetHeadIcon) {
            try {
                SystemUtility.setHeadIcon(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Cleared even when sending failed, so a failed upload is not retried on the next stop.
        isSetHeadIcon = false;
    }

    @Override
    public void onDestroy() {
        EventBusFactory.getInstance().unregister(this);
        super.onDestroy();
    }

    // 弹出选择照片方式框
    private void showChooseDialog() {

        // 实例化SelectPicPopupWindow
        menuWindowSelectPic = new SelectPicPopupWindow(getActivity(), itemsOnClick);
        // 显示窗口
        menuWindowSelectPic.showAtLocation((View) getActivity().findViewById(R.id.mainView), Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void starCropPhoto(Uri uri) {

        // A null image ends the flow with no crop screen.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        /* 取得相片后返回本画面 */
        intent.setClass(getActivity(), ClipHeaderActivity.class);
        // The crop screen gets the image as its data and 400 as the side_length extra; its result
        // arrives under CROP_PHOTO.
        intent.setData(uri);
        intent.putExtra("side_length", 400);
        startActivityForResult(intent, CROP_PHOTO);
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // The field is overwritten before the null check, so a crop result without data clears uri
        // and the back button then sends nothing.
        uri = picdata.getData();
        if (uri == null) {
            return;
        }
        // 根据Uri获取图片,进行相关操作
        iv_head_icon.setImageURI(uri);
        try {
            // The cropped image is sent immediately; exceptions are only printed, and the update
            // event is posted regardless.
            SystemUtility.setHeadIcon(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());

    }

    /**
     * With remove true, clears the stored account data and finishes the host activity; false does
     * nothing.
     */
    public void onBirthCallBack(boolean remove) {
        if (remove) {
            // The icon path must be cleared first because its key is the username, which is
            // blanked on the next lines.
            mApp.getCache().setAccountImageURI(mApp.getCache().getUsername(), "");
            //清理应用数据
            mApp.getCache().setUsername("");
            mApp.getCache().setPassword("");
            mApp.getCache().setRemember(false);
            mApp.getCache().setExit("1");
            mApp.getCache().setSignUpEnabled(false);
            getActivity().finish();
        }
    }

}
