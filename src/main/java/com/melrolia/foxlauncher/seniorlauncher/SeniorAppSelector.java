/*
 * An activity that lists every app from the shared SeniorLauncherModel and lets the user add apps
 * to or remove them from the senior workspace, open them, or uninstall them. onCreate fills
 * mAppItemInfos from the model and registers mHandler with it, so the model can post
 * MSG_UPDATE_LIST to refresh the list. onDestroy clears that handler. A tap or a context-menu
 * choice stores the item in clickedItemInfo, and the confirm dialog's OK button later passes it to
 * menu_add_remove. That call updates the model, flips the item's selected flag and sets an OK
 * result carrying isEditSeniorWorkspace, which tells the caller the workspace was edited.
 */
package com.melrolia.foxlauncher.seniorlauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.foxlauncher.LauncherApplication;
import com.melrolia.foxlauncher.R;
import com.melrolia.foxlauncher.utility.LogTool;

import java.util.ArrayList;
import java.util.List;

public class SeniorAppSelector extends Activity implements AdapterView.OnItemClickListener {

    private static final String TAG = "FoxLauncher.SeniorAppSelector";
    private Context mContext;

    // context menu id
    private static final int MENU_OPEN = 1;
    private static final int MENU_ADD = 2;
    private static final int MENU_REMOVE = 3;
    private static final int MENU_UNINSTALL = 4;

    private static final int MENU_REMOVED = 5;
    private static final int MENU_ADDED = 6;

    ListView mAppListView;
    SeniorAppSelectorAdapter mAdapter;
    SeniorLauncherModel mModel;

    /**
     * The activity's copy of the model's app list, refilled by clear and addAll in onCreate and on
     * each MSG_UPDATE_LIST.
     */
    private List<SeniorItemInfo> mAppItemInfos = new ArrayList<SeniorItemInfo>();

    /**
     * The item the last tap or long press targeted. Dialogs and menu actions read it later, so it
     * must be set before createDialog runs.
     */
    private SeniorItemInfo clickedItemInfo;
    private Intent mPostmanIntent;
    LauncherApplication mApplication;
    private Dialog dialog = null;
    private Toast mToast;

    /**
     * Dialog text size in pixels; the value 30 applies only until onCreate reads the dimension
     * resource.
     */
    private int mTextSize = 30;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The model sends MSG_UPDATE_LIST through the handler given in setHandler. The list
                // is then refilled from getAllApplist and redrawn.
                case SeniorLauncherModel.MSG_UPDATE_LIST:
                    // get data from Model and update list
                    LogTool.logD(TAG, "UPDATE@@@@@@@@");
                    mAppItemInfos.clear();
                    mAppItemInfos.addAll(mModel.getAllApplist());
                    mAdapter.setListAppInfo(mAppItemInfos);
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so this step cannot move below it.
        removeTitleBar();
        setContentView(R.layout.senior_app_selector);
        mPostmanIntent = getIntent();
        mApplication = (LauncherApplication) this.getApplication();
        mModel = mApplication.getSeniorLauncherModel();
        mContext = this.getBaseContext();
        mAppListView = (ListView) findViewById(R.id.app_list);
        registerForContextMenu(mAppListView);
        mAdapter = new SeniorAppSelectorAdapter(this);
        // The handler is registered before the first read, so any later model update refreshes
        // this list.
        mModel.setHandler(mHandler);
        mAppItemInfos.clear();
        mAppItemInfos.addAll(mModel.getAllApplist());
        mAdapter.setListAppInfo(mAppItemInfos);
        mAppListView.setAdapter(mAdapter);
        mAppListView.setOnItemClickListener(this);
        mAdapter.notifyDataSetChanged();
        mTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.senior_app_menu_textsize);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;

        clickedItemInfo = (SeniorItemInfo) mAdapter.getItem(position);
        // Four cases from two flags: selected items offer Remove, unselected items offer Add, and
        // Uninstall is added only for non-system apps. Example: a selected system app gets Open
        // and Remove only.
        if (clickedItemInfo.isSelected() && clickedItemInfo.isSystemAp) {
            menu.add(0, MENU_OPEN, 1, R.string.senior_menu_open);
            menu.add(0, MENU_REMOVE, 2, R.string.senior_menu_remove_title);
        } else if (clickedItemInfo.isSelected()) {
            menu.add(0, MENU_OPEN, 1, R.string.senior_menu_open);
            menu.add(0, MENU_REMOVE, 2, R.string.senior_menu_remove_title);
            menu.add(0, MENU_UNINSTALL, 3, R.string.senior_menu_uninstall);
        } else if (!clickedItemInfo.isSelected() && clickedItemInfo.isSystemAp) {
            menu.add(0, MENU_OPEN, 1, R.string.senior_menu_open);
            menu.add(0, MENU_ADD, 2, R.string.senior_menu_add_title);
        } else {
            menu.add(0, MENU_OPEN, 1, R.string.senior_menu_open);
            menu.add(0, MENU_ADD, 2, R.string.senior_menu_add_title);
            menu.add(0, MENU_UNINSTALL, 3, R.string.senior_menu_uninstall);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Dialog dialog = null;

        int id = item.getItemId();
        switch (id) {
            case MENU_OPEN:
                menu_open(clickedItemInfo);
                break;
            case MENU_ADD:
                dialog = createDialog(MENU_ADD);
                dialog.show();
                // Resizing runs after show, once the dialog's content views have been built.
                setDialogFontSize(dialog, mTextSize);
                break;
            case MENU_REMOVE:
                dialog = createDialog(MENU_REMOVE);
                dialog.show();
                break;
            case MENU_UNINSTALL:
                menu_uninstall(clickedItemInfo);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Detaches the handler so the model stops posting list updates to this finished activity.
        mModel.setHandler(null);
        super.onDestroy();

    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
    }

    private Dialog createDialog(int Id) {
        // Assigns the dialog field, not a local. Any Id other than MENU_ADD or MENU_REMOVE returns
        // null, and every caller calls show on the result.
        dialog = null;
        int resId = 0;
        switch (Id) {
            case MENU_ADD:
            case MENU_REMOVE:
                if (Id == MENU_ADD) {
                    resId = R.string.senior_menu_add_notice;
                } else if (Id == MENU_REMOVE) {
                    resId = R.string.senior_menu_remove_notice;
                }

                // The title says add or remove, as the context menu does. The message is
                // formatted with the clicked item's title.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(Id == MENU_ADD ? R.string.senior_menu_add_title : R.string.senior_menu_remove_title)
                        .setMessage(mContext.getResources().getString(resId, clickedItemInfo.title))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // clickedItemInfo is read when OK is pressed, not when the dialog
                                // was built.
                                menu_add_remove(clickedItemInfo);
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                break;
            default:
                break;
        }

        return dialog;
    }

    private void setDialogFontSize(Dialog dialog, int size) {
        Window window = dialog.getWindow();
        View view = window.getDecorView();
        // Walks the whole decor view tree so the title, message and button texts are all resized.
        setViewFontSize(view, size);
    }

    private void setViewFontSize(View view, int size) {

        // Recursion ends at views that are not groups. Any TextView, Buttons included, gets the
        // size in raw pixels.
        if (view instanceof ViewGroup) {
            ViewGroup vgr = (ViewGroup) view;
            int n = vgr.getChildCount();
            for (int i = 0; i < n; i++) {
                setViewFontSize(vgr.getChildAt(i), size);
            }
        } else if (view instanceof TextView) {
            TextView textview = (TextView) view;
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void startApplicationUninstallActivity(SeniorItemInfo appInfo) {
        // Only non-system apps whose launch intent names a component can be uninstalled; for any
        // other item nothing happens.
        if (appInfo != null && appInfo.intent != null && appInfo.intent.getComponent() != null
                && !appInfo.isSystemAp) {
            String packageName = appInfo.intent.getComponent().getPackageName();
            String className = appInfo.intent.getComponent().getClassName();
            if (packageName != null && className != null) {
                // The request uses a package URI with the class name as its fragment. NEW_TASK and
                // EXCLUDE_FROM_RECENTS start it in its own task and keep it out of recents.
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",
                        packageName, className));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        }
    }

    private void removeTitleBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clickedItemInfo = (SeniorItemInfo) mAdapter.getItem(position);

        Dialog dialog;
        // A tap toggles membership: a selected app asks for removal, and an unselected app asks to
        // be added.
        if (clickedItemInfo.isSelected()) {
            // the position clicked has been seleted before.
            dialog = createDialog(MENU_REMOVE);
        } else {
            dialog = createDialog(MENU_ADD);
        }
        dialog.show();
        setDialogFontSize(dialog, mTextSize);
    }

    public void showToast(int resourceId) {
        // Keeps one Toast and reuses it for each message rather than creating a new one.
        if (null == mToast) {
            mToast = Toast.makeText(this, resourceId, Toast.LENGTH_SHORT);
        } else {
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setText(resourceId);
        }
        mToast.show();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void menu_open(final SeniorItemInfo appInfo) {
        try {
            // Any exception during the launch becomes an activity-not-found toast.
            appInfo.startActivitySafely(this);
        } catch (Exception e) {
            showToast(R.string.activity_not_found);
        }

    }

    private void menu_add_remove(final SeniorItemInfo appInfo) {
        // The result is set before the null check, so the caller is told the workspace was edited
        // even when appInfo has no intent.
        mPostmanIntent.putExtra("isEditSeniorWorkspace", true);
        setResult(RESULT_OK, mPostmanIntent);
        if (appInfo != null && appInfo.intent != null) {
            if (appInfo.isSelected()) {
                LogTool.logD(TAG, "remove from workspace");
                mModel.addOrRemoveTOWorkspace(appInfo, false);
                showToast(R.string.senior_menu_removed_notice);
            } else {
                LogTool.logD(TAG, "add to workspace");
                mModel.addOrRemoveTOWorkspace(appInfo, true);
                showToast(R.string.senior_menu_added_notice);
            }

            // The flag flips only after the model call, because the branch above reads the old
            // state to choose between add and remove.
            appInfo.selected = appInfo.isSelected() ? false : true;
        }

        // Redraws the list so the row shows its new selected state.
        mAdapter.notifyDataSetChanged();

    }

    private void menu_uninstall(final SeniorItemInfo appInfo) {
        startApplicationUninstallActivity(appInfo);
    }
}
