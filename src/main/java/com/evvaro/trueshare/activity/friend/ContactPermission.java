/*
 * Starts the phone-contacts flow. When READ_CONTACTS is already granted, it reads each phone
 * entry's name and number in the background, uploads them as phone-name pairs, and then opens
 * MyContactActivity; otherwise it hands off to AlertContactActivity to ask. ContactQueryHandler is
 * shared with that activity, and its finishOnLoad flag decides whether the context activity is
 * closed after the contacts screen opens.
 */
package com.evvaro.trueshare.activity.friend;

import android.Manifest;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class ContactPermission {

    /**
     * 查询本机通讯录的联系人
     * */
    public static void queryContacts(Activity act) {
        // The permission is checked on every call, and the granted branch never prompts.
        if ((ContextCompat.checkSelfPermission(act, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {   //已经允许
            //查询通讯录, 回调函数中上传通讯录
            Uri dataUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            };

            // finishOnLoad is false, so the calling activity stays open behind the contacts
            // screen.
            ContactQueryHandler handler = new ContactQueryHandler(act.getContentResolver(), act, false);

            handler.startQuery(0, null, dataUri, projection, null, null, null);
        } else {
            //没有权限
            boolean alert = ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.READ_CONTACTS);

            Intent intent = new Intent(act, AlertContactActivity.class);
            intent.putExtra("alert", alert);
            act.startActivity(intent);

        }
    }



    /**
     * 读取系统通讯录
     * */
    public static class ContactQueryHandler extends AsyncQueryHandler {
        private Context context;
        private boolean finishOnLoad;

        public ContactQueryHandler(ContentResolver cr, Context context, boolean finishOnLoad) {
            super(cr);
            this.context = context;
            this.finishOnLoad = finishOnLoad;
        }

        /**
         * Starts MyContactActivity from the stored context and, when finishOnLoad is set, closes
         * that context, which must then be an Activity.
         */
        private void openMyContacts() {
            //跳转到通讯录。显示我的所有朋友
            Intent intent = new Intent(context, MyContactActivity.class);
            context.startActivity(intent);

            //关闭当前Activity
            if (finishOnLoad) ((Activity)(context)).finish();
        }


        private void uploadContacts(List<String[]> contacts) {
            if (!contacts.isEmpty()) {
                // The contacts screen opens only from the success callback, since no failure
                // handler is overridden here.
                MemberService.importContacts(contacts, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        openMyContacts();
                    }
                }, context);
            } else {
                openMyContacts();
            }
        }


        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A missing cursor or one with no rows skips the upload and opens the contacts screen
            // directly.
            if (cursor == null || cursor.getCount() <= 0 ) {
                openMyContacts();
            } else {    //获取联系人

                // 0.创建list
                List<String[]> contacts = new ArrayList<String[]>();

                // 1.初始化cursor
                cursor.moveToFirst();

                // 2.获取数据
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // 名字放置在第0位
                    String name = cursor.getString(0);
                    // 号码放置在第1位
                    String phone = cursor.getString(1);
                    // The order is swapped from the projection: a row with name "Ann" and number
                    // "555" becomes {"555", "Ann"}.
                    String[] contact = {phone, name};
                    contacts.add(contact);
                }

                //上传每个手机号码
                uploadContacts(contacts);

            }

            super.onQueryComplete(token, cookie, cursor);
        }
    }



}
