/*
 * Shows the saved host names as a list and lets the user open, edit or delete them, add a host,
 * change the password or open another screen. onCreate runs the password check, finds the views,
 * wires the buttons, reads every host_name row from DBhelp into mylist, attaches myAdapter, wires
 * the list, and sizes the views. The editMode counter is shared by the edit button, the list
 * listeners and the adapter: an odd value means edit mode. In edit mode a tap opens EditAccount
 * and a delete goes through delDevices. Otherwise a tap stores the chosen name and opens MainMemu.
 */
package com.dalrerio.india;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.BaseActivity;
import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.screenLock.CGF;
import com.meltazo.ip116.screenLock.PassActivity;
import com.godrej.eagleiproplus.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowEdit extends BaseActivity {

    Button
            edit,
            SetPassword,
            addaccount,
            EnterIP116;
    TextView Account;
    ListView listView;
    myAdapter adapter2;
    ArrayList<HashMap<String, String>> mylist;
    HashMap<String, String> map = null;
    public static int select_item = -1;
    /**
     * Incremented on each edit button tap and read only by parity, so 0 means browse, 1 means
     * edit, 2 means browse again, and so on.
     */
    int editMode = 0;
    SharedPreferences preferences2;
    private DBhelp dbService;
    Resources resources;
    RelativeLayout TopBgLayout;
    /**
     * Filled by LoadLayout from the display metrics.
     */
    public static int defaultW, defaultH;
    private ValueAnimator appearAnim, disappearAnim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set title bar to be invisible
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.showedit);
        // Runs before FindViews and Listeners, so the PassActivity launch is requested before this
        // screen's views are wired; this activity is not finished by it.
        VerifyPassword();
        FindViews();
        Listeners();

        resources = getResources();
        adapter2 = new myAdapter(this);
        dbService = new DBhelp(this);
        // When Hostname() returns null, the edit button is hidden and made unclickable; delDevices
        // hides it again once the last delete leaves Hostname() returning null.
        if (dbService.Hostname() == null) {
            edit.setVisibility(View.INVISIBLE);
            edit.setClickable(false);
        } else {
            edit.setVisibility(View.VISIBLE);
            edit.setClickable(true);
        }
        listView = (ListView) findViewById(R.id.menuselect);
        listView.setDivider(null);
        mylist = new ArrayList<HashMap<String, String>>();
        // Each cursor row becomes one map whose "name" key holds host_name; getView and the list
        // listeners read only that key.
        Cursor res = dbService.select();
        while (res.moveToNext()) {
            map = new HashMap<String, String>();
            String name = res.getString(res.getColumnIndex("host_name"));
            map.put("name", name);
            mylist.add(map);
        }
        // The cursor and database are closed before the adapter is attached, so the adapter only
        // ever reads mylist, never the cursor.
        res.close();
        dbService.close();
        listView.setAdapter(adapter2);
        // The list listeners are attached only after mylist and the adapter exist.
        ListView();
        LoadLayout();
    }


    public void VerifyPassword() {
        Intent intent = getIntent();
        // Acts only when the launching intent carries flag=true (the launcher's intent counts as
        // flag=true) and PassONOFF is "1" or "2". It then stores "2" and passes ONOFF "2" to PassActivity.
        if (intent.getBooleanExtra("flag", intent.hasCategory(Intent.CATEGORY_LAUNCHER))) {
            if (CGF.getSaveData("PassONOFF").equals("1") || CGF.getSaveData("PassONOFF").equals("2")) {
                CGF.setSaveData("PassONOFF", "2");
                Intent passintent = new Intent(Meltazo.getInstance(), PassActivity.class);
                Bundle b = new Bundle();
                b.putString("ONOFF", "2");
                passintent.putExtras(b);
                startActivity(passintent);
            }
        }
    }

    public void ListView() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Works only in edit mode; outside it a long press does nothing.
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                TextView hostLabel = (TextView) view.findViewById(R.id.menuselecter);
                if (editMode % 2 == 1) {
                    delDevices(position, hostLabel);
                }
                // Returning true consumes the long press for every row, in either mode.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                TextView hostLabel = (TextView) view.findViewById(R.id.menuselecter);
                // In edit mode the host is opened in EditAccount with editaccount "1", which
                // differs from the add button, which starts EditAccount without extras.
                if (editMode % 2 == 1) {
                    Intent intent = new Intent(ShowEdit.this, EditAccount.class);
                    intent.putExtra("account", hostLabel.getText().toString());
                    intent.putExtra("editaccount", "1");
                    startActivity(intent);
                    ShowEdit.this.finish();
                } else {
                    Intent intent = new Intent(ShowEdit.this, MainMemu.class);
                    intent.putExtra("account", hostLabel.getText().toString());
                    // The chosen name and an item index of 0 are written with commit(), which
                    // finishes writing before MainMemu is started.
                    preferences2 = getSharedPreferences("filename", Context.MODE_PRIVATE);
                    preferences2.edit().putString("name", hostLabel.getText().toString()).commit();
                    preferences2.edit().putInt("item", 0).commit();
                    startActivity(intent);
                    ShowEdit.this.finish();
                }
            }
        });
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row is rebound without calling
     * findViewById again.
     */
    class ViewHolder {

        TextView data;

        ImageView Arrow, ListBg, Shadow;
        TextView del_tv;
        RelativeLayout del_rl;
        View shadowTop, shadowBottom;
    }

    class myAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public myAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mylist.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            // The row position doubles as its id.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            final ViewHolder holder;
            // A row is inflated only when the list has no recycled view to reuse; otherwise the
            // holder comes back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list, null);
                holder.data = (TextView) convertView.findViewById(R.id.menuselecter);
                holder.ListBg = (ImageView) convertView.findViewById(R.id.listbg);
                holder.Arrow = (ImageView) convertView.findViewById(R.id.arrow);
                holder.Shadow = (ImageView) convertView.findViewById(R.id.shadow);
                holder.shadowTop = convertView.findViewById(R.id.shadow_top);
                holder.shadowBottom = convertView.findViewById(R.id.shadow_bottom);
                holder.del_rl = (RelativeLayout) convertView.findViewById(R.id.item_del_rl);
                holder.del_tv = (TextView) convertView.findViewById(R.id.item_del_tv);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // String.valueOf turns a null name into the text "null" instead of throwing.
            holder.data.setText(String.valueOf(mylist.get(position).get("name")));
            // Visibility is reset on every bind because recycled rows keep the last state. Only
            // the last row keeps its bottom shadow: with 3 hosts, only position 2 shows it.
            holder.shadowTop.setVisibility(View.VISIBLE);
            holder.shadowBottom.setVisibility(View.VISIBLE);
            if (position == mylist.size() - 1) {
                holder.shadowBottom.setVisibility(View.VISIBLE);

            } else {
                holder.shadowBottom.setVisibility(View.GONE);
            }
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int defaultW = dm.widthPixels;
            int defaultH = dm.heightPixels;
            // The row background is full width, with its height taken from Constant.GetHeight(100,
            // defaultH).
            FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    Constant.GetHeight(100, defaultH));
            bgParams.gravity = Gravity.CENTER;
            holder.ListBg.setLayoutParams(bgParams);
            holder.data.setTextSize(18);
            holder.data.setTextColor(getResources().getColor(R.color.color_tv_item));
            FrameLayout.LayoutParams dataParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            dataParams.gravity = Gravity.CENTER;
            holder.data.setLayoutParams(dataParams);
            Constant.setTvSty4TextView(holder.data, Constant.tv_item, R.color.color_tv_item, Typeface.DEFAULT);
            FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            arrowParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            arrowParams.rightMargin = Constant.GetWidth(24, defaultW);
            holder.Arrow.setLayoutParams(arrowParams);
            // Outside edit mode the delete label's alpha is reset to 0, so a row recycled after a
            // delete was revealed starts hidden when edit mode is entered again.
            if (editMode % 2 == 1) {
                holder.del_rl.setVisibility(View.VISIBLE);
            } else {
                holder.del_rl.setVisibility(View.GONE);
                holder.del_tv.setAlpha(0f);
            }
            // Tapping the delete area fades the label over 1000 ms. At exactly alpha 1 it fades
            // out. At any other alpha, including part way through a fade, it restarts at 0 and
            // fades in.
            holder.del_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.del_tv.getAlpha() == 1f) {
                        alAnim(holder.del_tv, 1f, 0f);
                    } else {
                        alAnim(holder.del_tv, 0f, 1f);
                    }
                }
            });
            holder.del_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A delete goes ahead only in edit mode and only once the label is fully
                    // shown, so a tap during the fade-in is ignored.
                    if (editMode % 2 == 1) {
                        if (holder.del_tv.getAlpha() == 1f) {
                            delDevices(position, holder.data);
                        }
                    }
                }
            });
            return convertView;
        }

    }
    //---------------------------------------delete device function--------------------------------------//

    private void delDevices(final int position, final TextView hostLabel) {

        // The row is removed only when OK is confirmed; Cancel leaves the database and the list
        // unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowEdit.this);
        builder.setTitle(resources.getString(R.string.dialognotice));
        builder.setMessage(resources.getString(R.string.dialogaccount));
        builder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The database row is matched by the displayed name, while the list entry is
                // removed by the position captured when the row was bound. notifyDataSetChanged
                // then rebinds the remaining rows with their new positions.
                dbService.delete(hostLabel.getText().toString());
                mylist.remove(position);
                adapter2.notifyDataSetChanged();
                dialog.dismiss();
                if (dbService.Hostname() == null) {
                    edit.setVisibility(View.INVISIBLE);
                }
            }
        });
        builder.setNegativeButton(resources.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        AlertDialog alert2 = builder.create();
        alert2.show();
    }

    //--------------------------------------- activity views and listeners --------------------------------------//

    public void FindViews() {
        // Must run before Listeners, which dereferences these buttons.
        edit = (Button) findViewById(R.id.edit);
        SetPassword = (Button) findViewById(R.id.editpassword);
        addaccount = (Button) findViewById(R.id.addhost);
        listView = (ListView) findViewById(R.id.menuselect);
        TopBgLayout = (RelativeLayout) findViewById(R.id.topbg);
        Account = (TextView) findViewById(R.id.account);
        EnterIP116 = (Button) findViewById(R.id.EnterIP116);
    }

    public void Listeners() {

        // Runs before adapter2 is created in onCreate, hence the null check; the label text is
        // read from resources, which is set later in onCreate but before any tap can arrive.
        edit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // One tap flips the parity: editMode going from 0 to 1 shows Done and reveals the
                // delete areas on rebind; going from 1 to 2 shows Edit and hides them.
                editMode++;
                if (editMode % 2 == 1) {
                    edit.setText(resources.getString(R.string.Done));
                } else {
                    edit.setText(resources.getString(R.string.Edit));
                }

                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }

            }
        });

        addaccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens EditAccount with no extras and finishes this screen. The label and mode
                // are then reset on the instance being finished.
                Intent intent = new Intent(ShowEdit.this, EditAccount.class);
                startActivity(intent);
                ShowEdit.this.finish();
                edit.setText(resources.getString(R.string.Edit));
                editMode = 0;
            }
        });

        SetPassword.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // This screen is finished before Passwordison appears.
                Intent intent = new Intent(ShowEdit.this, Passwordison.class);
                startActivity(intent);
                ShowEdit.this.finish();
            }
        });

        EnterIP116.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other navigation buttons, this one does not finish this screen, so it
                // stays on the back stack.
                Intent intent = new Intent(ShowEdit.this, com.meltazo.ip116.activity.MainActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key shows the exit confirmation instead of reaching the superclass; every key,
        // back included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Dialog();

        }
        return false;
    }

    public void Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowEdit.this);
        builder.setTitle(resources.getString(R.string.dialognotice));
        builder.setMessage(resources.getString(R.string.dialogmessage));
        builder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK calls finishActivity on the instance from getInstance(); Cancel only closes
                // the dialog.
                Meltazo.getInstance().finishActivity();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        AlertDialog alert2 = builder.create();
        alert2.show();
    }

    //------------------------------------- activity load layout --------------------------------------//

    public void LoadLayout() {
        // The screen size is stored in the static defaultW and defaultH, and every margin and size
        // below is computed from it through Constant.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        defaultW = dm.widthPixels;
        defaultH = dm.heightPixels;

        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Both title bar buttons get a 24-unit side margin from Constant.GetHeight: the left
        // margin here and the right margin for SetPassword.
        editParams.leftMargin = Constant.GetHeight(24, defaultH);
        edit.setLayoutParams(editParams);
        Constant.setTvSty4Button(edit, Constant.tv_titlebar, R.color.color_tv_titlebar, Typeface.DEFAULT);

        RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        passwordParams.addRule(RelativeLayout.CENTER_VERTICAL);
        passwordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        passwordParams.rightMargin = Constant.GetHeight(24, defaultH);
        SetPassword.setLayoutParams(passwordParams);
        Constant.setTvSty4Button(SetPassword, Constant.tv_titlebar, R.color.color_tv_titlebar, Typeface.DEFAULT);

        LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        accountParams.gravity = Gravity.CENTER_HORIZONTAL;
        accountParams.topMargin = Constant.GetHeight(134, defaultH);
        Account.setLayoutParams(accountParams);
        Constant.setTvSty4TextView(Account, Constant.tv_title, R.color.color_tv_title, Typeface.DEFAULT_BOLD);

        // The list gets a fixed height of 550 units, so rows beyond it scroll inside the list.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Constant.GetHeight(550, defaultH));
        listParams.gravity = Gravity.CENTER;
        listParams.topMargin = Constant.GetHeight(80, defaultH);
        listView.setLayoutParams(listParams);

        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
                Constant.GetWidth(560, defaultW), Constant.GetHeight(80, defaultH));
        bottomParams.gravity = Gravity.CENTER_HORIZONTAL;
        bottomParams.topMargin = Constant.GetHeight(20, defaultH);
        bottomParams.bottomMargin = Constant.GetHeight(110, defaultH);
        addaccount.setLayoutParams(bottomParams);
        Constant.setTvSty4Button(addaccount, Constant.tv_bottomBtn,
                R.color.color_tv_bottombtn, Typeface.DEFAULT);

        // EnterIP116 shares the bottom button layout
        EnterIP116.setLayoutParams(bottomParams);

    }

    /**
     * Doubles every single quote. For example, O'Neil becomes O''Neil. Input with no
     * quote is returned as it is.
     */
    public String EscapeQuotes(String Userstrings) {
        int i;
        String escaped = "";
        char quote = '\'';
        String quoteText = "" + quote;
        // replace rewrites the whole input each time a quote is met, so escaped ends up the same
        // however many quotes there are: "a'b'c" becomes "a''b''c".
        for (i = 0; i < Userstrings.length(); i++) {
            char now = Userstrings.charAt(i);
            if (now == quote) {
                escaped = Userstrings.replace(quoteText, "''");
            }
        }
        if (escaped == "") {
            escaped = Userstrings;
        }
        return escaped;
    }

    /**
     * Animates view's alpha from the first value to the second over 1000 ms, writing each frame's
     * value in the update listener; the returned animator is not kept by callers.
     */
    private ValueAnimator alAnim(final View view, float alpha, float alpha1) {
        ValueAnimator anim = ValueAnimator.ofFloat(alpha, alpha1);
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float cur = (Float) animation.getAnimatedValue();
                view.setAlpha(cur);
            }
        });
        anim.setTarget(view);
        anim.start();
        return anim;
    }
}
