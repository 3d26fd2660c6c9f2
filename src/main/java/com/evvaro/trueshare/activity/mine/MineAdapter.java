/*
 * Supplies the rows of the "mine" page to a three-column refreshable list: a profile card, a grid
 * of the user's notes, a header row and a grid of friends. A refresh chains three requests:
 * profile, then notes, then friends. Only the last request builds the item list, so the profile
 * field and the notes must be ready before it runs. Load-more fetches the next notes and friends
 * after the last entries held in the notes and friends fields and returns them in one list, which
 * the interceptor splits back into the note block and the friend block. The inner holders each
 * bind one kind of row and start other screens on taps, among them the profile editor with a
 * request code that the owning fragment checks.
 */
package com.evvaro.trueshare.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.TSApplication;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.activity.base.BubbleTipController;
import com.evvaro.trueshare.activity.base.WebViewActivity;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.activity.friend.ContactPermission;
import com.evvaro.trueshare.activity.mainwindow.MainActivity;
import com.evvaro.trueshare.activity.mymessage.myfans.MyFansActivity;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.activity.shop.MyCouponsActivity;
import com.evvaro.trueshare.activity.shop.groupbuy.MyGrouponsActivity;
import com.evvaro.trueshare.activity.shop.order.MyOrdersActivity;
import com.evvaro.trueshare.model.note.Note;
import com.evvaro.trueshare.service.NoteApi;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class MineAdapter extends ListDelegate {
    private Context context;
    /**
     * Activities are started through the fragment, so results such as the profile editor's come
     * back to the fragment's onActivityResult.
     */
    MineFragment fragment;
    private JsonObject profile;
    /**
     * Mirrors the note block of the shown list, add-note tile included; getItemSpan uses its size
     * to find the header and loadMore uses its last id.
     */
    private List<Note> notes = new ArrayList<>();
    /**
     * Mirrors the friend block, add-friend tile first; loadMore reads the relationId of its last
     * entry to ask for the next page.
     */
    private final List<JsonObject> friends = new ArrayList<JsonObject>();
    private BubbleTipController bubbleHelper;

    public MineAdapter(Context context, MineFragment fragment, BubbleTipController bubbleHelper) {
        this.context = context;
        this.fragment = fragment;
        this.bubbleHelper = bubbleHelper;
    }

    /**
     * Second step of the refresh chain: it asks for notes with -1 where loadMore passes the last
     * note id, puts the add-note tile in front and hands on to loadFriends; an error ends the
     * chain with onFailure and leaves the notes field as it was.
     */
    private void loadNotes(final RecycleAdapter.RefreshCallback refreshCallback){
        NoteApi.getNotesOfUser(null, -1, new ResponseCallback<List<Note>>() {
            @Override
            public void onSuccess(List<Note> notes) {
                // a note with id -2 is the "add note" tile shown first
                Note addNote = new Note();
                addNote.id = -2;
                notes.add(0, addNote);
                loadFriends(notes, refreshCallback);
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                // Each failure path reports onFailure exactly once, so the refresh ends in failure
                // instead of waiting.
                refreshCallback.onFailure();
            }

            @Override
            public void onFailure(Bundle resultData) {
                super.onFailure(resultData);
                refreshCallback.onFailure();
            }
        });
    }

    /**
     * Last step of the refresh chain. It builds the whole item list from the profile stored and
     * the notes got by the earlier steps, so it must not run before them.
     */
    private void loadFriends(final List<Note> notes, final RecycleAdapter.RefreshCallback refreshCallback) {
        MemberService.getFriends(null, -1, new ResponseCallback<List<JsonObject>>() {
            @Override
            public void onSuccess(List<JsonObject> friends) {
                // a friend with member_id -2 is the "add friend" tile shown first
                JsonObject addFriend = new JsonObject();
                addFriend.add("member_id", new JsonPrimitive(-2));
                friends.add(0, addFriend);
                // The friends field is replaced, not appended, so the next loadMore starts from
                // the last friend of this refresh.
                MineAdapter.this.friends.clear();
                MineAdapter.this.friends.addAll(friends);
                // The old notes are replaced only once the whole refresh succeeds, so a failed
                // refresh keeps them with the list it leaves shown.
                MineAdapter.this.notes.clear();
                MineAdapter.this.notes.addAll(notes);
                // With the tile, two notes and one friend the list is [profile, add-note tile,
                // note, note, "friend_header", add-friend tile, friend]; the header string is the
                // marker that getItemType and the interceptor look for.
                List itemList = new ArrayList();
                itemList.add(MineAdapter.this.profile);
                itemList.addAll(MineAdapter.this.notes);
                itemList.add("friend_header");
                itemList.addAll(friends);
                refreshCallback.onSuccess(itemList);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                refreshCallback.onFailure();
            }

            @Override
            public void onFailure(Bundle resultData) {
                super.onFailure(resultData);
                refreshCallback.onFailure();
            }
        }, context);
    }

    @Override
    public boolean replacesItemsOnRefresh() {
        return true;
    }

    @Override
    public int getSpanCount() {
        // Notes and friends take one span each, so three of them sit in a row.
        return 3;
    }

    @Override
    public int getItemSpan(int position) {
        // The profile at 0 and the friend header at notes.size()+1 each fill a whole row; with the
        // add-note tile and two notes, notes.size() is 3 and the header is at 4. This holds only
        // while the notes field matches the note block of the shown list, and both refresh and
        // load-more update it before they hand their items to the list.
        return position == 0 || position == notes.size()+1 ? 3 : 1;
    }

    /**
     * Type codes are 0 profile, 1 note, 2 friend header, 3 friend, 4 add-note tile and 5
     * add-friend tile. Position 0 always counts as the profile. Anything that is neither a Note
     * nor the header string is cast to JsonObject.
     */
    @Override
    public int getItemType(int position, List itemList) {
        // For [profile, add-note tile (id -2), note id 7, "friend_header", add-friend tile,
        // friend] this gives the types 0, 4, 1, 2, 5, 3.
        return position == 0 ? 0 : itemList.get(position) instanceof Note ? (((Note) itemList.get(position)).id == -2 ? 4 :1) : "friend_header".equals(itemList.get(position)) ? 2 : ((JsonObject) itemList.get(position)).get("member_id").getAsInt() == -2 ? 5 : 3;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.activity_mine_basic, parent, false);
            holder = new ProfileViewHolder(context, itemView);
        }else if (viewType == 1) {
            View noteItemView = LayoutInflater.from(context).inflate(R.layout.mynote_item, parent, false);
            holder = new NoteViewHolder(context, noteItemView);
        }else if (viewType == 2) {
            View friendTitleView = LayoutInflater.from(context).inflate(R.layout.activity_mine_friend_title, parent, false);
            holder = new FriendTitleViewHolder(context, friendTitleView);
        }else if (viewType == 4) {
            View addnoteItemView = LayoutInflater.from(context).inflate(R.layout.add_one_note_item, parent, false);
            holder = new NoteViewHolder(context, addnoteItemView);
        }else if (viewType == 5) {
            View addfriendItemView = LayoutInflater.from(context).inflate(R.layout.add_one_friend_item, parent, false);
            holder = new FriendViewHolder(context, addfriendItemView);
        }else{
            View friendItemView = LayoutInflater.from(context).inflate(R.layout.activity_mine_friends, parent, false);
            holder = new FriendViewHolder(context, friendItemView);
        }
        return holder;
    }

    @Override
    public Object getKey(Object object) {
        // Only notes get a key, their id as a string; every other item maps to the same empty key.
        if(object instanceof Note) return String.valueOf(((Note) object).id);
        return "";
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List itemList) {
        // The header row (type 2) is never bound and only shows its inflated layout; each holder's
        // bind ignores items of the wrong class.
        if (holder.getItemViewType() == 0) {
            ((ProfileViewHolder)holder).bind(itemList.get(position),position);
        } else if (holder.getItemViewType() == 1 || holder.getItemViewType() == 4) {
            ((NoteViewHolder)holder).bind(itemList.get(position),position);
        } else if (holder.getItemViewType() == 3 || holder.getItemViewType() == 5) {
            ((FriendViewHolder)holder).bind(itemList.get(position),position);
        }
    }

    @Override
    public void loadMore(Object key, final RecycleAdapter.LoadMoreCallback callback) {
        // Both requests start after the entries held now: the last note id, or 0 when there are
        // none, and the last friend's relationId, with 0 as the fallback. The friends request runs
        // only after the notes request succeeds, and the callback gets the new notes followed by
        // the new friends in one list.
        final int lastNoteId = notes.isEmpty() ? 0 : notes.get(notes.size() - 1).id;
        final int lastRelationId = friends.isEmpty() ? 0 : GsonUtil.getInt(friends.get(friends.size() - 1), "relationId", 0);

        NoteApi.getNotesOfUser(null, lastNoteId, new ResponseCallback<List<Note>>() {
            @Override
            public void onSuccess(final List<Note> noteResult) {
                // Appended before the friends request, so getItemSpan already counts the new notes
                // when the interceptor inserts them.
                notes.addAll(noteResult);
                MemberService.getFriends(null, lastRelationId, new ResponseCallback<List<JsonObject>>() {
                    @Override
                    public void onSuccess(List<JsonObject> friendResult) {
                        List itemList = new ArrayList();
                        // The friends field grows, so the next loadMore continues from the last
                        // friend received here.
                        friends.addAll(friendResult);
                        // Notes come first and friends after, but onLoadMoreData splits them by
                        // class, so this order does not decide where they land.
                        itemList.addAll(noteResult);
                        itemList.addAll(friendResult);
                        callback.onLoaded(itemList);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        onFriendsFailed();
                    }

                    @Override
                    public void onFailure(Bundle resultData) {
                        super.onFailure(resultData);
                        onFriendsFailed();
                    }

                    // The new notes are already in this.notes, so they are still handed on.
                    private void onFriendsFailed() {
                        // When no notes arrived either, nothing is added and the load-more state
                        // is reset.
                        if (noteResult.isEmpty()) callback.reset();
                        else callback.onLoaded(new ArrayList(noteResult));
                    }
                }, context);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                // A notes failure skips the friends request and adds nothing.
                callback.reset();
            }

            @Override
            public void onFailure(Bundle resultData) {
                super.onFailure(resultData);
                callback.reset();
            }
        });
    }

    @Override
    public void refresh(Object key, final RecycleAdapter.RefreshCallback refreshCallback) {
        // First step of the refresh chain: the profile is stored in the field for loadFriends to
        // put at position 0, then loadNotes runs. The stored profile stays even if a later step
        // fails.
        MemberService.getProfile((String) null, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject profileJson) {
                MineAdapter.this.profile = profileJson;
                loadNotes(refreshCallback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                refreshCallback.onFailure();
            }

            @Override
            public void onFailure(Bundle resultData) {
                super.onFailure(resultData);
                refreshCallback.onFailure();
            }
        });
    }

    @Override
    public int getPageSize() {
        // The requests in this class do not pass this size themselves; they send only the last
        // ids.
        return 20;
    }

    @Override
    public RecycleAdapter.ListInterceptor getInterceptor() {
        return new RecycleAdapter.ListInterceptor(){
            @Override
            public void onRefreshData(List targetList, List dataToSet, RecycleAdapter adapter) {
                // A refresh swaps in the whole list and redraws every row, because the position of
                // every block can shift.
                targetList.clear();
                targetList.addAll(dataToSet);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadMoreData(List targetList, List dataToAdd, RecycleAdapter adapter) {
                List<Note> newNotes = new ArrayList<Note>();
                List<JsonObject> newFriends = new ArrayList<JsonObject>();
                // loadMore hands over only Notes and JsonObjects, so anything that is not a Note
                // is taken as a friend.
                for(Object newObject : dataToAdd) {
                    if (newObject instanceof Note) newNotes.add((Note) newObject);
                    else newFriends.add((JsonObject) newObject);
                }
                // new notes go right before the friend header, new friends at the end
                if(!newNotes.isEmpty()) {
                    // Inserting at the header's index puts the new notes after the last old note
                    // and shifts the header and the friends down; with the header at 4, two new
                    // notes go to 4 and 5 and the header moves to 6. If no header is found, the
                    // notes are not inserted.
                    for(int i = 0; i < targetList.size(); i ++){
                        if("friend_header".equals(targetList.get(i))) {
                            targetList.addAll(i, newNotes);
                            adapter.notifyItemRangeInserted(i, newNotes.size());
                            break;
                        }
                    }
                }
                if(!newFriends.isEmpty()) {
                    // New friends go after the old end, so the notification covers positions
                    // oldSize to oldSize + count - 1.
                    int oldSize = targetList.size();
                    targetList.addAll(newFriends);
                    adapter.notifyItemRangeInserted(oldSize, newFriends.size());
                }
            }
        };
    }

    /**
     * Binds the profile card from the profile JSON and sends taps on its parts to the matching
     * screens.
     */
    class ProfileViewHolder extends BaseViewHolder implements View.OnClickListener{
        private Context context;
        private View itemView;
        private JsonObject profile;

        public ProfileViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;
        }

        public void bind(Object itemData, int position) {
            // Any item that is not a JsonObject is ignored and the holder is left as it was.
            if ( !(itemData instanceof JsonObject) ) return;
            // Only "avatar" and "location" are checked for JSON null; the code reads the other
            // fields directly, so the profile must contain them.
            profile = (JsonObject) itemData;

            final ImageView avatarView = (ImageView) itemView.findViewById(R.id.avatar_icon);
            if ( !profile.get("avatar").isJsonNull() ) {
                String avatarUrl = "/static/avatar/" + profile.get("avatar").getAsString();
                ImageLoader.display(context, avatarUrl, avatarView);
            }
            // The listener is set even when no avatar loads, so a tap still opens the profile
            // editor.
            avatarView.setOnClickListener(this);

            TextView nickname = (TextView)itemView.findViewById(R.id.nickname);
            nickname.setText(profile.get("nickname").getAsString());
            nickname.setOnClickListener(this);

            TextView level = (TextView)itemView.findViewById(R.id.level);
            level.setText(profile.get("level").getAsString());
            level.setOnClickListener(this);

            TextView location = (TextView)itemView.findViewById(R.id.location);
            if ( !profile.get("location").isJsonNull() ) {
                location.setText(profile.get("location").getAsString());
                location.setVisibility(View.VISIBLE);
                location.setOnClickListener(this);
            }else{
                // A null location hides the view and sets no listener on it.
                location.setVisibility(View.GONE);
            }

            TextView numberOfNote = (TextView) itemView.findViewById(R.id.number_of_note);
            numberOfNote.setText(profile.get("numberOfNote").getAsString());
            numberOfNote.setOnClickListener(this);

            TextView numberOfFans = (TextView) itemView.findViewById(R.id.number_of_fans);
            numberOfFans.setText(profile.get("numberOfFans").getAsString());
            // The fans and following counts take no taps themselves; their enclosing panels,
            // myfans and myfollowed, do.
            itemView.findViewById(R.id.myfans).setOnClickListener(this);

            TextView numberOfFollowed = (TextView) itemView.findViewById(R.id.number_of_followed);
            numberOfFollowed.setText(profile.get("numberOfFollowing").getAsString());
            itemView.findViewById(R.id.myfollowed).setOnClickListener(this);

            findButton(R.id.edit_profile_button).setOnClickListener(this);

            findTextView(R.id.tv_wishlist).setOnClickListener(this);
            findTextView(R.id.tv_coupon).setOnClickListener(this);
            findTextView(R.id.tv_order).setOnClickListener(this);
            findTextView(R.id.tv_groupon).setOnClickListener(this);
            final TextView inviteView = findTextView(R.id.invite_friends);
            inviteView.setOnClickListener(this);

            // show the coupon bubble on the invite button only once
            String firstTips = AccountManager.getInstance().getString("showCouponTips");
            // The flag is written inside the posted task, just before the bubble shows, so binds
            // that run after it see a non-null value and skip the bubble. Posting runs the task
            // only after this bind returns.
            if ( firstTips == null ) {
                (new Handler()).post(new Runnable() {
                    @Override
                    public void run() {
                        AccountManager.getInstance().putString("showCouponTips", "true");
                        bubbleHelper.showBubble(inviteView);
                    }
                });
            }

            int favoriteCount = profile.get("favoriteCount").getAsInt();
            if ( favoriteCount > 0 ) {
                // %d takes the count, so a count of 5 ends the title with 5; a count of 0 or less
                // hides the panel and sets no listener on it.
                findTextView(R.id.favorite_title).setText(String.format("我收藏的笔记 %d", favoriteCount));
                findView(R.id.favorite_panel).setVisibility(View.VISIBLE);
                findView(R.id.favorite_panel).setOnClickListener(this);
            }else{
                findView(R.id.favorite_panel).setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Fans and following open the same screen, told apart by viewType 0 or 1. The profile
            // editor gets the adapter's profile as a JSON string and is started with code 8012,
            // which MineFragment checks to refresh the list when the result is RESULT_OK.
            switch (v.getId()) {
                case R.id.myfans: {
                    Intent myfansIntent = new Intent(context, MyFansActivity.class);
                    myfansIntent.putExtra("viewType", 0);
                    fragment.startActivity(myfansIntent);
                } break;
                case R.id.myfollowed: {
                    Intent followedIntent = new Intent(context, MyFansActivity.class);
                    followedIntent.putExtra("viewType", 1);
                    fragment.startActivity(followedIntent);
                } break;
                case R.id.edit_profile_button:
                case R.id.avatar_icon:
                case R.id.nickname:
                case R.id.location: {
                    Intent startProfileIntent = new Intent(context, ProfileActivity.class);
                    startProfileIntent.putExtra("userProfile", MineAdapter.this.profile.toString());
                    fragment.startActivityForResult(startProfileIntent, 8012);
                } break;
                case R.id.level: {
                    WebViewActivity.start(context, "member/memberCardHtml", "会员中心");
                } break;

                case R.id.invite_friends: {
                    Intent inviteIntent = new Intent(context, InviteFriActivity.class);
                    // The invite screen gets userType as an int and memberId as a string from the
                    // profile.
                    inviteIntent.putExtra("userType", profile.get("userType").getAsInt());
                    inviteIntent.putExtra("nickname", profile.get("nickname").getAsString());
                    inviteIntent.putExtra("memberId", profile.get("memberId").getAsString());
                    fragment.startActivity(inviteIntent);
                }
                break;

                case R.id.tv_wishlist:
                {
                    Intent myWishIntent = new Intent(context, MyWishesActivity.class);
                    fragment.startActivity(myWishIntent);
                } break;

                case R.id.tv_coupon: {
                    Intent myCouponIntent = new Intent(context, MyCouponsActivity.class);
                    fragment.startActivity(myCouponIntent);
                } break;

                case R.id.tv_order: {
                    Intent myOrdersIntent = new Intent(context, MyOrdersActivity.class);
                    fragment.startActivity(myOrdersIntent);
                }  break;

                case R.id.tv_groupon: {
                    Intent myGrouponsIntent = new Intent(context, MyGrouponsActivity.class);
                    fragment.startActivity(myGrouponsIntent);
                } break;

                case R.id.favorite_panel: {
                    Intent collectionIntent = new Intent(context, CollectionDetailActivity.class);
                    fragment.startActivity(collectionIntent);
                } break;
            }
        }
    }

    /**
     * The header row has no data to bind; bindViewHolder skips its type.
     */
    class FriendTitleViewHolder extends BaseViewHolder{
        private Context context;
        private View itemView;
        public FriendTitleViewHolder(Context context, View itemView){
            super(itemView);
            this.context = context;
            this.itemView = itemView;
        }
    }

    /**
     * Binds one square friend cell, or the add-friend tile when member_id is -2.
     */
    class FriendViewHolder extends BaseViewHolder implements View.OnClickListener{
        private Context context;
        private View itemView;
        private JsonObject member;

        public FriendViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;
        }

        public void bind(Object itemData, int position) {
            if ( !(itemData instanceof JsonObject) ) return;
            member = (JsonObject) itemData;

            String avatar = GsonUtil.getString(member, "avatar", null);

            int padding = DisplayUtil.dpToPx(8.0F);
            // The cell side is a third of the screen width less two 8dp paddings; on a 1080px
            // screen where 8dp is 24px that gives (1080 - 48) / 3 = 344.
            int widthHeight = (DisplayUtil.getScreenWidth() - 2 * padding) / 3;
            int memberId = GsonUtil.getInt(member, "member_id", 0);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            if(memberId == -2){
                imageView.setImageResource(R.drawable.add_one_fri);
            }else {
                String avatarUrl = "/static/avatar/" + avatar;
                ImageLoader.display(context, avatarUrl, imageView, false);
            }
            imageView.getLayoutParams().width = widthHeight;
            imageView.getLayoutParams().height = widthHeight;
            imageView.setOnClickListener(this);


            TextView textView = (TextView) itemView.findViewById(R.id.tv_nickname);
            // Visibility is set on both branches, so the cell does not depend on what the holder
            // showed before.
            if(memberId == -2){
                textView.setVisibility(View.GONE);
            }else{
                textView.setVisibility(View.VISIBLE);
                String nickname = GsonUtil.getString(member, "nickname", null);
                textView.setText(nickname);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_avatar: {

                    // A tap on the tile asks about contacts through ContactPermission, which needs
                    // the context to be an Activity, and MineFragment passes getActivity(). Any
                    // other tap opens the user screen, with the display name taken from "name" or,
                    // failing that, from "nickname".
                    if(GsonUtil.getInt(member, "member_id", 0) == -2){
                        ContactPermission.queryContacts((Activity) context);
                    }else {
                        String uname = GsonUtil.getString(member, "uname", null);
                        String nickname = GsonUtil.getString(member, "name", null);
                        if (nickname == null)
                            nickname = GsonUtil.getString(member, "nickname", null);
                        Intent startUserActivityIntent = new Intent(context, UserActivity.class);
                        startUserActivityIntent.putExtra("nickname", nickname);
                        startUserActivityIntent.putExtra("uname", uname);
                        context.startActivity(startUserActivityIntent);
                    }
                }break;
            }
        }
    }

    /**
     * Binds one note cell of the grid, or the add-note tile when the id is -2.
     */
    class NoteViewHolder extends BaseViewHolder implements View.OnClickListener{
        private Context context;
        private View itemView;
        private Note note;

        public NoteViewHolder(Context context, View itemView){
            super(itemView);
            this.context = context;
            this.itemView = itemView;
        }

        public void bind(Object itemData, int position) {
            if ( itemData instanceof Note ) {
                note = (Note) itemData;
                ImageView imageView = (ImageView) itemView.findViewById(R.id.note_main_image);
                if(-2 == note.id){
                    imageView.setImageResource(R.drawable.add_one_note);
                }else {
                    String imageUrl = "/static/note/" + note.coverImg;
                    ImageLoader.display(context, imageUrl, imageView, false);
                }
                int padding = DisplayUtil.dpToPx(12.0F);
                // The side is a third of the screen width less 24dp; if 12dp is 36px on a 1080px
                // screen, that is 336. Every cell gets a top margin of padding, and a right margin
                // of padding except when position % 3 is 2. Notes start at list position 1, so
                // positions 1, 2 and 3 give the remainders 1, 2 and 0.
                int widthHeight = (DisplayUtil.getScreenWidth() - 2*padding) / 3;
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(widthHeight, widthHeight);
                if(position % 3 == 0){
                    linearParams.setMargins(0, padding, padding, 0);
                }else if(position % 3 == 1){
                    linearParams.setMargins(0, padding, padding, 0);
                }else if(position % 3 == 2){
                    linearParams.setMargins(0, padding, 0, 0);
                }
                imageView.setLayoutParams(linearParams);
                imageView.setOnClickListener(this);
            }else{
                note = null;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.note_main_image: {
                    // A tap on the tile switches the main window to its home tab and opens the
                    // camera there, and does nothing if TSApplication holds no main activity. Any
                    // other note opens its detail screen with the id as a string and isMyNote set
                    // to an empty string.
                    if(note.id == -2){
                        MainActivity mainActivity = TSApplication.getMainActivity();
                        if(mainActivity != null){
                            mainActivity.selectHomeTab();
                            mainActivity.getHomeFragment().openCamera();
                        }
                    }else {
                        Intent startNoteActivityIntent = new Intent(context, NoteDetailActivity.class);
                        startNoteActivityIntent.putExtra("noteId", String.valueOf(note.id));
                        startNoteActivityIntent.putExtra("isMyNote", "");
                        context.startActivity(startNoteActivityIntent);
                    }
                } break;
            }
        }
    }
}
