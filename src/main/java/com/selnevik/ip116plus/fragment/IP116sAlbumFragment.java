/*
 * Shows a two-page album screen, videos on page 0 and pictures on page 1, in a pager with a tab
 * bar above it. Tab clicks, pager swipes and the fragment arguments all set the shared static
 * index (1 for videos, 2 for pictures) and restyle the tabs the same way. The title bar's buttons
 * live in the activity layout, and each click is forwarded to whichever page fragment that index
 * names. Selecting a page hides the other page's title actions. With no current device id in the
 * app cache, the title name, edit button and tab bar are hidden.
 */
package com.selnevik.ip116plus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.view.CustomViewPager;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class IP116sAlbumFragment extends SelnevikBaseFragment {

    /**
     * Argument key for the starting page; its int value is matched against ARCHIVE_ID_VIDEO_PAGE
     * and ARCHIVE_ID_PIC_PAGE, and any other value, including 0 when the key is absent, leaves the
     * pager on videos.
     */
    public static final String ARCHIVE_PAGE_INDEX = "";

    private static final Log LOG = Log.getLog();
    private View rootView;
    private FragmentManager ftm;
    private CustomViewPager mViewPager;
    /**
     * Requested starting page from the arguments, used once in onCreateView and then reset to 0.
     */
    private int mCurrentPageIndex = 0;
    private List<Fragment> fragmentList;
    private IP116sAlbumVideosFragment albumVideosFragment;
    private IP116sAlbumPictureFragment albumPictureFragment;

    private LinearLayout album_lly, album_videos_lit, album_pictures_lit;
    private TextView album_videos, album_pictures;

    public static final int SENCE_ID = 1;
    public static final int ARCHIVE_ID_VIDEO_PAGE = 5;
    public static final int ARCHIVE_ID_PIC_PAGE = 6;

    // action
    static ImageButton actionBack_imgb, actionRight_imgb;
    static TextView actionRightText;
    /**
     * Static, so every listener and every instance share it; the title-bar click routing treats
     * any value other than 2 as the videos page.
     */
    static int index = 1;
    private TextView actionCenterName;

    /**
     * Fragment的活动回调
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // onCreate runs once per instance but onCreateView may run again, and onCreateView
            // clears this value, so only the first view honours the requested page.
            mCurrentPageIndex = args.getInt(ARCHIVE_PAGE_INDEX);
        }
        ftm = getActivity().getSupportFragmentManager();
    }

    /**
     * 主要是加载布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ip116s_frag_album, null);
        showActionTitle();
        // initView must come before the page check because it creates the pager, page fragments
        // and tab views used there; initActionTitle must come before the device id check because
        // it looks up and shows the views that check may hide.
        initView();
        initActionTitle();
        index = 1; // the pager opens on videos unless the arguments ask for pictures
        album_videos_lit.setBackgroundColor(getResources().getColor(R.color.ip116_album_select));
        // Example: an argument of 6 sets index to 2 and moves the pager to position 1, which also
        // fires onPageSelected(1); any value other than 5 or 6 keeps the videos styling set just
        // above.
        if (mCurrentPageIndex == ARCHIVE_ID_VIDEO_PAGE) {
            index = 1;
            album_videos.setAlpha(1.0F);
            album_videos_lit.setBackgroundColor(getResources().getColor(R.color.ip116_album_select));
            album_pictures.setAlpha(0.5F);
            album_pictures_lit.setBackgroundColor(getResources().getColor(R.color.ip116_album_default));
            mViewPager.setCurrentItem(0);
        } else if (mCurrentPageIndex == ARCHIVE_ID_PIC_PAGE) {
            index = 2;
            album_pictures.setAlpha(1.0F);
            album_pictures_lit.setBackgroundColor(getResources().getColor(R.color.ip116_album_select));
            album_videos.setAlpha(0.5F);
            album_videos_lit.setBackgroundColor(getResources().getColor(R.color.ip116_album_default));
            mViewPager.setCurrentItem(1);
        }
        // Cleared so a later onCreateView on this instance opens on videos instead of repeating
        // the requested page.
        mCurrentPageIndex = 0;
        // With no device chosen this overrides the visibility initActionTitle just set; the back
        // button stays visible either way.
        if (mApp.getCache().getIP116DeviceId() == null) {
            actionCenterName.setVisibility(View.GONE);
            actionRight_imgb.setVisibility(View.GONE);
            album_lly.setVisibility(View.GONE);
        } else {
            actionCenterName.setVisibility(View.VISIBLE);
            actionRight_imgb.setVisibility(View.VISIBLE);
            album_lly.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     *初始化标题栏
     */
    private void initActionTitle() {
        // The title views are found through getActivity() and kept in static fields. Each listener
        // reads index only when clicked, so a tab switch redirects the same buttons to the other
        // page fragment without registering them again.
        setActionTitle();
        actionBack_imgb = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionRight_imgb = (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);
        actionRightText = (TextView) getActivity().findViewById(R.id.ip116s_title_right_tv);
        actionCenterName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterName.setText(R.string.ip116_archive_album);
        actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
        actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
        actionCenterName.setVisibility(View.VISIBLE);
        actionRight_imgb.setVisibility(View.VISIBLE);
        actionBack_imgb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (index == 2) {
                    albumPictureFragment.ActionBack();
                } else {
                    albumVideosFragment.ActionBack();
                }
            }
        });

        actionRight_imgb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (index == 2) {
                    albumPictureFragment.ActionRightImage();
                } else {
                    albumVideosFragment.ActionRightImage();
                }
            }
        });
        actionRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == 2) {
                    albumPictureFragment.ActionRightText();
                } else {
                    albumVideosFragment.ActionRightText();
                }
            }
        });
        actionCenterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == 2) {
                    albumPictureFragment.ActionCenterName();
                } else {
                    albumVideosFragment.ActionCenterName();
                }
            }
        });
    }


    /**
     * Adds the videos fragment and then the pictures fragment, each given its tab label view; this
     * order fixes the pager positions that onClick and onPageSelected rely on. Each new view gets
     * a new pair of page fragments.
     */
    private void initView() {
        album_lly = (LinearLayout) rootView.findViewById(R.id.album_ly);
        album_videos_lit = (LinearLayout) rootView.findViewById(R.id.album_videos_ly);
        album_pictures_lit = (LinearLayout) rootView.findViewById(R.id.album_pictures_ly);

        album_videos = (TextView) rootView.findViewById(R.id.album_videos_tv);
        album_pictures = (TextView) rootView.findViewById(R.id.album_pictures_tv);

        album_videos_lit.setOnClickListener(this);
        album_pictures_lit.setOnClickListener(this);


        mViewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);
        fragmentList = new ArrayList<Fragment>();
        albumVideosFragment = new IP116sAlbumVideosFragment(album_videos);
        albumPictureFragment = new IP116sAlbumPictureFragment(album_pictures);
        fragmentList.add(albumVideosFragment);
        fragmentList.add(albumPictureFragment);
        mViewPager.setAdapter(new FragAdapter(ftm, fragmentList));
        // The pager already sits at 0, so this setCurrentItem(0) does not fire onPageSelected; the
        // opening tab styling comes from onCreateView.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setCurrentItem(0);
    }


    @Override
    public void onClick(View v) {

        // A tab that is already selected returns early. Otherwise index is set first, the other
        // page's title actions are hidden and the tabs restyled; moving the pager then runs
        // onPageSelected for the new page, which repeats the same styling.
        switch (v.getId()) {
            case R.id.album_videos_ly: {
                if (index == 1) {
                    return;
                }
                index = 1;
                albumPictureFragment.hideActionTitle();
                album_videos.setAlpha(1.0F);
                album_videos_lit.setBackgroundColor(getResources().getColor(R.color.ip116_album_select));
                album_pictures.setAlpha(0.5F);
                album_pictures_lit.setBackgroundColor(getResources().getColor(R.color.ip116_album_default));
                mViewPager.setCurrentItem(0);
                break;
            }
            case R.id.album_pictures_ly: {
                if (index == 2) {
                    return;
                }
                index = 2;
                albumVideosFragment.hideActionTitle();
                album_pictures.setAlpha(1.0F);
                album_pictures_lit.setBackgroundColor(getResources().getColor(R.color.ip116_album_select));
                album_videos.setAlpha(0.5F);
                album_videos_lit.setBackgroundColor(getResources().getColor(R.color.ip116_album_default));
                mViewPager.setCurrentItem(1);
                break;
            }
            default:
                break;

        }

    }


    /**
     * Serves the pre-built fragments by position, so getItem gives the pager the same objects held
     * in albumVideosFragment and albumPictureFragment, which the title-bar listeners call into.
     */
    public class FragAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> mFragments;

        public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }


    /**
     * Keeps index and the tab styling in step with swipes; only onPageSelected does any work.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // With two pages, position is only ever 0 or 1. Moving to a page also hides the
            // other page's title actions.
            if (position == 0) {
                index = 1;
                albumPictureFragment.hideActionTitle();
                album_videos.setAlpha(1.0F);
                album_videos_lit.setBackgroundColor(getResources().getColor(R.color.ip116_album_select));
                album_pictures.setAlpha(0.5F);
                album_pictures_lit.setBackgroundColor(getResources().getColor(R.color.ip116_album_default));
            }
            if (position == 1) {
                index = 2;
                if (albumVideosFragment.getView() != null) { // none yet while the album opens on pictures
                    albumVideosFragment.hideActionTitle();
                }
                album_pictures.setAlpha(1.0F);
                album_pictures_lit.setBackgroundColor(getResources().getColor(R.color.ip116_album_select));
                album_videos.setAlpha(0.5F);
                album_videos_lit.setBackgroundColor(getResources().getColor(R.color.ip116_album_default));
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Both pages hide their title actions, whichever one was showing; a page the pager has not
        // made yet (a restore) has none.
        if (albumPictureFragment.getView() != null) {
            albumPictureFragment.hideActionTitle();
        }
        if (albumVideosFragment.getView() != null) {
            albumVideosFragment.hideActionTitle();
        }
    }


    @Override
    public boolean onBack() {
        // When MainActivity.isAlbumFrom equals isAlbumList, back goes through
        // onRadioButtonAlbumList; otherwise it starts the realtime view and shows the toggle.
        // Every path returns true.
        setTouchModeAboveFull();
        if (MainActivity.isAlbumFrom == MainActivity.isAlbumList) {
            main.onRadioButtonAlbumList();
        } else {
            main.startRealtimeView();
            main.showToggle();
        }
        return true;
    }


}
