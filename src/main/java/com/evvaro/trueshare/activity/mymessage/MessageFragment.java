package com.evvaro.trueshare.activity.mymessage;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.activity.mainwindow.PageFragment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MessageFragment extends PageFragment {
	private SwipeToRefreshList refreshList;
	private MessageListAdapter adapter;

	@Override
	public void onTitleReset() {
		titleBar.setTitle(this.getString(R.string.tab_message));
		titleBar.setLeftVisible(false);
		titleBar.setRightVisible(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_explore_square, null);

		refreshList = (SwipeToRefreshList) view.findViewById(R.id.refresh_layout);
		adapter = new MessageListAdapter(getActivity());
		refreshList.setSourceAdapter(adapter);

        // Notification state is checked only on Lollipop and later. Older releases never see the
        // prompt.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && !areNotificationsEnabled(getActivity())) {

            // The dialog appears 300 ms after the view is created rather than during onCreateView,
            // unless the page has left its activity by then. It can't be dismissed without
            // choosing a button.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_tip_title)
                            .setMessage(R.string.needToPermitNotify)
                            .setPositiveButton(R.string.dialog_ok_edit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    // Opens the system screen for this app's notification settings
                                    // by explicit class name, passing the package name and uid as
                                    // extras.
                                    intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
                                    intent.putExtra("app_package", getActivity().getPackageName());
                                    intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .setCancelable(false)
                            .show();

                    System.out.print("==============not enabled=================");
                }
            }, 300);
        }
		return view;
	}

    /**
     * Asks AppOpsManager through reflection whether this app may post notifications. Returns true
     * only when checkOpNoThrow reports mode 0 (allowed). Any reflection failure is printed and
     * counted as disabled, which makes the fragment show the prompt.
     */
    public static boolean areNotificationsEnabled(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int value = (int)opPostNotificationValue.get(Integer.class);
            int mode = (Integer)checkOpNoThrowMethod.invoke(appOps,value, uid, pkg);

            return (mode == 0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }
}
