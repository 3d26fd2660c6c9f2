/*
 * Renders one feed row holding a nested list of friend candidates taken from a JSON array, with a
 * button that starts a contacts query. bind hands the array to a CandidateAdapter, which serves
 * every entry on the first refresh and never pages further; each CandidateItemHolder fills one
 * candidate card and handles its taps. Removing a candidate deletes it from the visible list and,
 * through the adapter, from the shared array at the same index, so both must keep one order.
 * Inviting writes an "invited" flag into the candidate's JSON object, so later binds show the
 * waiting state.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.LoadMoreRecycleList;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.activity.friend.ContactPermission;
import com.evvaro.trueshare.activity.friend.InviteShareActivity;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.service.CommentService;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Feed row hosting a nested list of friend candidates. data must be a JsonArray, or the cast in bind
 * throws.
 */
public class FriendCandidateHolder extends BaseViewHolder implements View.OnClickListener
{
	Context context;
	View itemView;
	JsonArray friends;
	LoadMoreRecycleList candidateList;

	public FriendCandidateHolder(Context context, View itemView)
	{
		super(itemView);
		this.context = context;
		this.itemView = itemView;
	}

	public void bind(Object data, int position)
	{
		// Each bind builds a fresh adapter over the new array and reloads the nested list from it,
		// so a recycled holder does not keep showing the previous row's candidates.
		friends = (JsonArray) data;
		itemView.findViewById(R.id.all_contacts).setOnClickListener(this);
		candidateList = (LoadMoreRecycleList) findView(R.id.candidate_list);
		candidateList.setSourceAdapter(new CandidateAdapter(context, friends, candidateList));
		candidateList.refresh(null);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.all_contacts:
				// The cast requires the holder's context to be an Activity.
				ContactPermission.queryContacts((Activity) context);
				break;
		}
	}

	static class CandidateAdapter extends ListDelegate
	{
		private Context context;
		/**
		 * The same array the holder received; removeAt changes it in place.
		 */
		private JsonArray friendData;
		private LoadMoreRecycleList candidateList;

		public CandidateAdapter(Context context, JsonArray friendData, LoadMoreRecycleList candidateList)
		{
			this.context = context;
			this.friendData = friendData;
			this.candidateList = candidateList;
		}

		/**
		 * A single view type for every row.
		 */
		@Override
		public int getItemType(int index, List dataList)
		{
			return 0;
		}

		@Override
		public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType)
		{
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.candidate_item, parent, false);
			return new CandidateItemHolder(context, itemView, candidateList, this);
		}

		/**
		 * Rows are keyed by the integer member_id, the same value the remove handler passes to
		 * candidateList.indexOf; an entry without member_id throws here.
		 */
		@Override
		public Object getKey(Object data)
		{
			JsonObject candidate = (JsonObject) data;
			return candidate.get("member_id").getAsInt();
		}

		@Override
		public void bindViewHolder(RecyclerView.ViewHolder holder, int index, List dataList)
		{
			if (holder instanceof CandidateItemHolder)
			{
				CandidateItemHolder candidateItemHolder = (CandidateItemHolder) holder;
				candidateItemHolder.bind(dataList.get(index), index);
			}
		}

		/**
		 * All candidates arrive in the first refresh, so loading more always reports an empty
		 * page.
		 */
		@Override
		public void loadMore(Object pageOffset, RecycleAdapter.LoadMoreCallback callBack)
		{
			callBack.onLoaded(Collections.emptyList());
		}

		@Override
		public void refresh(Object pageOffset, RecycleAdapter.RefreshCallback callBack)
		{
			// A null offset marks the first load and yields every element of the array, e.g. three
			// objects give three rows; any other offset yields nothing.
			if (pageOffset == null)
			{
				List candidates = new ArrayList<>();
				for (int i = 0; i < friendData.size(); i++)
				{
					// Every element must be a JsonObject, or the cast throws.
					candidates.add((JsonObject) friendData.get(i));
				}
				callBack.onSuccess(candidates);
			} else
			{
				callBack.onSuccess(Collections.emptyList());
			}
		}

		/**
		 * Keeps the backing array in step with the visible list, so a later refresh(null) does not
		 * bring a removed candidate back.
		 */
		void removeAt(int index)
		{
			friendData.remove(index);
		}

		@Override
		public boolean isLinear()
		{
			return false;
		}
	}

	static class CandidateItemHolder extends BaseViewHolder implements View.OnClickListener
	{
		private Context context;
		private View itemView;
		private CandidateAdapter adapter;
		private JsonObject member;
		private LoadMoreRecycleList candidateList;

		public CandidateItemHolder(Context context, View itemView, LoadMoreRecycleList candidateList, CandidateAdapter adapter)
		{
			super(itemView);
			this.context = context;
			this.itemView = itemView;
			this.candidateList = candidateList;
			this.adapter = adapter;
		}

		/**
		 * Once "invited" is set, the container is disabled and shows the waiting title in gray
		 * without icons; otherwise it shows the invite look. The listener and tag are set either way.
		 */
		private void bindInviteButton(JsonObject json, LinearLayout view){
			TextView addFriendButton = (TextView) view.findViewById(R.id.add_friend_button);

			JsonElement invited = json.get("invited");
			if(invited != null && invited.getAsBoolean()){
				view.setEnabled(false);
				addFriendButton.setText(R.string.waitBtnTitle);
				addFriendButton.setCompoundDrawables(null, null, null, null);
				addFriendButton.setTextColor(context.getResources().getColor(R.color.base_deep_gray));
			} else {
				view.setEnabled(true);
				addFriendButton.setText(R.string.inviteBtnTitle);
				addFriendButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.candidate_invite, 0, 0, 0);
				addFriendButton.setTextColor(context.getResources().getColor(R.color.base_pink));
			}

			view.setOnClickListener(this);
			view.setTag(json);
		}

		/**
		 * Fills one candidate card from its JSON object and sends taps on the avatar, nickname,
		 * count text, remove icon, invite container and the card itself to onClick.
		 */
		public void bind(Object data, int position)
		{
			member = (JsonObject) data;
			String avatar = GsonUtil.getString(member, "avatar", null);
			// Without an avatar, the image view keeps whatever it already shows and gets no click
			// listener.
			if (avatar != null)
			{
				ImageView avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
				String path = "/static/avatar/" + avatar;
				ViewGroup.LayoutParams lp = avatarView.getLayoutParams();
				// Avatar width is the screen width divided by 1.8 and its height three quarters of
				// that, e.g. 1080 px gives 600 by 450.
				lp.width = (int) (DisplayUtil.getScreenWidth() / 1.8);
				lp.height = (int) (lp.width * 3.0 / 4.0);
				avatarView.setLayoutParams(lp);
				ImageLoader.display(context, path, avatarView, false);
				avatarView.setOnClickListener(this);
			}

			View removeItem = itemView.findViewById(R.id.removeItem);
			removeItem.setOnClickListener(this);

			String bookName = GsonUtil.getString(member, "name", null);
			String nickname = GsonUtil.getString(member, "nickname", null);
			TextView nicknameTV = (TextView) itemView.findViewById(R.id.tv_nickname);
			nicknameTV.setText(nickname);
			nicknameTV.setOnClickListener(this);

			TextView commonFriendCountTV = (TextView) itemView.findViewById(R.id.common_friend_count);
			// A contact-book name takes priority over the common-friend count; a zero count shows
			// a single space and leaves visibility as it was.
			if (bookName != null)
			{
				commonFriendCountTV.setText(context.getString(R.string.contact_name, bookName));
				commonFriendCountTV.setVisibility(View.VISIBLE);
			} else
			{
				int commonFriendCount = GsonUtil.getInt(member, "count", 0);
				if (commonFriendCount == 0)
				{
					commonFriendCountTV.setText(" ");
				} else
				{
					commonFriendCountTV.setText(context.getString(R.string.common_friend_count, commonFriendCount));
					commonFriendCountTV.setVisibility(View.VISIBLE);
				}
			}
			commonFriendCountTV.setOnClickListener(this);

			LinearLayout inviteButtonContainer = (LinearLayout) itemView.findViewById(R.id.add_friend_button_container);
			bindInviteButton(member, inviteButtonContainer);

			// A new rectangle drawable with a 3 px outline replaces the card background on every
			// bind.
			GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setStroke(3,context.getResources().getColor(R.color.base_bg_gray)); // 设置边框宽度和颜色

			itemView.setBackground(gd);
			itemView.setOnClickListener(this);

		}

		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				// The row is found by member_id instead of the bound position, since earlier
				// removals shift positions; nothing happens if the member is no longer listed.
				case R.id.removeItem:
					int memberId = member.get("member_id").getAsInt();
					int index = candidateList.indexOf(memberId);
					if (index >= 0)
					{
						// The list row and the array element are removed at the same index, which
						// is correct only while both keep one order; the server call runs
						// afterwards and its reply is ignored.
						candidateList.removeItem(index);
						adapter.removeAt(index);
						MemberService.removeFriend(memberId, new ResponseCallback<String>()
						{
							@Override
							public void onSuccess(String result)
							{
							}
						});
					}
					break;

				case R.id.add_friend_button_container:
					// Writing the flag into the shared JSON object makes this bind and later ones
					// show the disabled waiting state, so the container takes no further taps.
					member.add("invited", new JsonPrimitive(true));
					bindInviteButton(member, (LinearLayout)view);

					// The invite screen gets the contact name, or the nickname when there is none,
					// and member_id, which defaults to 0 if missing.
					int inviteeId = GsonUtil.getInt(member, "member_id", 0);
					String friendName = GsonUtil.getString(member, "name", null);
					String nickname = GsonUtil.getString(member, "nickname", null);

					if (friendName == null)
					{
						friendName = nickname;
					}
					Intent intent = new Intent(context, InviteShareActivity.class);
					intent.putExtra("nickname", friendName);
					intent.putExtra("memberId", inviteeId);
					context.startActivity(intent);

					// The follow request is sent by uname, an empty string if absent, and its
					// reply is ignored.
					String uname = GsonUtil.getString(member, "uname", "");
					CommentService.follow(uname, new ResponseCallback<String>()
					{
							@Override
							public void onSuccess(String result)
							{

							}
					});
					break;

				case R.id.iv_avatar:
				case R.id.tv_nickname:
				case R.id.common_friend_count:
					// Avatar, nickname and count text all open the member's profile, passing uname
					// and the contact name, or the nickname when there is no contact name.
					String memberUname = GsonUtil.getString(member, "uname", null);
					String shownName = GsonUtil.getString(member, "name", null);
					String memberNickname = GsonUtil.getString(member, "nickname", null);

					if(shownName == null){
						shownName = memberNickname;
					}
					Intent userIntent = new Intent( context, UserActivity.class);
					userIntent.putExtra("nickname", shownName);
					userIntent.putExtra("uname", memberUname);

					context.startActivity(userIntent);
					break;
			}
		}
	}
}
