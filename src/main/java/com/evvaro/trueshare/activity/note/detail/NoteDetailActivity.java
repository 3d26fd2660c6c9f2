/*
 * Shows a single note with its author, images, tags, likers, comments and related goods, and
 * handles follow, like, collect, share, delete and commenting. onCreate wires the views and the
 * keyboard bar, takes the note id from the intent, then loadNote fires four independent requests
 * whose callbacks each bind one section in whatever order they return. bindNote stores the note
 * that shareNote and most click handlers read, and it is also where their listeners are attached.
 * The replyTarget field, set by replyTo (also reached from CommentAdapter row taps), decides
 * whether the send button posts a reply or a top-level comment.
 */
package com.evvaro.trueshare.activity.note.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.DrawableCenterTextView;
import com.evvaro.trueshare.activity.base.WebViewActivity;
import com.evvaro.trueshare.activity.base.WeixinShareActivity;
import com.evvaro.trueshare.activity.discovery.SearchRelateGoodsActivity;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.activity.note.feed.TagAdapter;
import com.evvaro.trueshare.activity.note.view.TSHorizontalScrollView;
import com.evvaro.trueshare.activity.shop.SaleEventGoodsAdapter;
import com.evvaro.trueshare.activity.view.ActionSheetDialog;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.model.Comment;
import com.evvaro.trueshare.model.Goods;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.model.note.Note;
import com.evvaro.trueshare.provider.animation.AnimationType;
import com.evvaro.trueshare.provider.animation.ViewAnimator;
import com.evvaro.trueshare.provider.keyboard.CpEmoticonsKeyBoardBar;
import com.evvaro.trueshare.service.CollectionService;
import com.evvaro.trueshare.service.CommentService;
import com.evvaro.trueshare.service.NoteApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.evvaro.trueshare.util.KeyboardUtil;
import com.evvaro.trueshare.util.TextUtil;
import android.text.TextUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteDetailActivity extends BaseActivity implements OnClickListener, ActionSheetDialog.ItemClickListener {

    private List<Comment> comments;

    private CommentAdapter adapter;

    private CpEmoticonsKeyBoardBar keyboardBar;
    
    private String noteId;

    private TextView followButton;


    private ImageView likeIcon;

    private TSHorizontalScrollView tagScrollView;
    
    /**
     * Highest comment id seen by showComments, sent as the cursor string when comments are
     * fetched; it stays -1 until comments arrive.
     */
    private int lastCommentId = -1;

    /**
     * Set in onCreate when the intent carries any "isMyNote" string extra; it picks the title-bar
     * icon and whether the right button opens a menu or shares directly.
     */
    private boolean isMyNote = false;
    
    /**
     * Mirrors the collect button's state and is changed only through setCollected; the collectNote
     * click handler reads it to choose between adding and removing.
     */
    private boolean isCollected = false;
    
    private Note note;

    /**
     * The comment being answered; null means the next send posts a top-level comment.
     */
    private Comment replyTarget = null;

	private ListView comment_list;

    /**
     * Fills the header, body, tags, like and collect sections from the loaded note and keeps the
     * note in the field that the click handlers and shareNote read.
     */
    private void bindNote(final Note note) {
    	this.note = note;

        // avatar
    	ImageView iv = (ImageView) this.findViewById(R.id.iv_avatar);
        ImageLoader.display(this, "/static/avatar/" + note.member.avatar, iv);
        iv.setOnClickListener(this);
        // nickname
        TextView name = (TextView) this.findViewById(R.id.tv_name);
        name.setText(note.member.nickname);
        name.setOnClickListener(this);
        //会员卡名称
        TextView memberName = (TextView) this.findViewById(R.id.user_level);
        memberName.setText(note.member.memberLevel.getName());
        memberName.setOnClickListener(this);
        TextView addr = (TextView) this.findViewById(R.id.tv_addr);
        // The city line is made visible only when the city is non-empty; otherwise its visibility
        // is left as the layout set it.
        if (!TextUtils.isEmpty(note.member.city)) {
        	addr.setVisibility(View.VISIBLE);
        	addr.setText(note.member.city);
        }
        // follow button
        followButton = (TextView) this.findViewById(R.id.tv_follow_button);

        // The follow button is shown and made clickable only when the note's author uname differs
        // from the signed-in account's uname.
        if (!note.member.uname.equals(AccountManager.getInstance().getUname())) {
        	followButton.setVisibility(View.VISIBLE);
            followButton.setOnClickListener(this);
            // An isFollow value of 1 means the user already follows the author; any other value
            // shows the unfollowed state.
            setFollowed(note.isFollow == 1);
        }
        
        // note images and tags
        NoScrollListView noteImages = (NoScrollListView) this.findViewById(R.id.note_detail_images);
        noteImages.setAdapter(new NoteImageAdapter(this, note.imageInfoList));
        
        TextView noteText = (TextView) this.findViewById(R.id.note_content);
        noteText.setText(note.content);
        
        TextView time = (TextView) this.findViewById(R.id.note_time);
        time.setText(note.timestamp);
        
        // tags
        if (note.tags != null) {
        	// tagScrollView was looked up in onCreate, so it exists before this callback runs.
        	tagScrollView.setAdapter(new TagAdapter(this, note.tags));
        } else {
        	tagScrollView.setVisibility(View.GONE);
        }

        TextView viewLikes = (TextView) this.findViewById(R.id.how_many_likes);
        viewLikes.setText(this.getString(R.string.note_detail_number_of_like, note.numberOfLike));
        
        // like buttons
        likeIcon = (ImageView) findViewById(R.id.iv_like); 
        // A like count of zero or less forces the unliked look whatever isLike says; for example,
        // isLike 1 with numberOfLike 0 shows as not liked.
        if (note.numberOfLike <=0 ) {
        	setLiked(false);
        } else {
            setLiked(note.isLike == 1);
        }
        View likeNote = findViewById(R.id.like_container);
        likeNote.setOnClickListener(this);
        // The tag on the container is the server's isLike value, but the like_container click
        // handler decides by likeIcon's tag, which setLiked maintains.
        likeNote.setTag(note.isLike);
        
        // A collectionId above 0 means the note is collected; the same id is later sent when
        // removing it from the collection.
        setCollected(note.collectionId > 0);
       
        TextView collect = (TextView)findViewById(R.id.collectNote);
        collect.setOnClickListener(this);
    
    }
    
    private void bindLikers(List<Member> likers) {
    	TSHorizontalScrollView users = (TSHorizontalScrollView) this.findViewById(R.id.liker_list);
        users.setAdapter(new LikerAdapter(this, likers));
    }

	/**
	 * 用户回复
	 * @param comment
	 */
    private void submitComment(Comment comment) {
    	// On success, a reply that arrives before any comment list exists creates the list and a
    	// mode-1 adapter. Otherwise it is appended to the list the current adapter already holds,
    	// so notifyDataSetChanged is enough to show it before scrolling down.
    	CommentService.addComment(comment, new ResponseCallback<Comment>() {
			@Override
			public void onSuccess(Comment entity) {
				// comments is still null when the comments request has not returned or returned
				// null.
				if(comments==null){
					comments=new ArrayList<Comment>();
					comments.add(entity);
					adapter=new CommentAdapter(NoteDetailActivity.this, comments, 1);
					comment_list=(ListView) findViewById(R.id.comments);
					comment_list.setAdapter(adapter);
				}else{
					comments.add(entity);
				}
				adapter.notifyDataSetChanged();
				scrollToBottom();
			}
		}, this);
    }
    
    /**
     * The four requests below are independent; a null result from any of them leaves that section
     * unbound. Only the note info request passes this activity as a third argument.
     */
    private void loadNote(String noteId) {
 	   // note info
       NoteApi.getNoteInfo(noteId, new ResponseCallback<Note>() {
			@Override
			public void onSuccess(Note entity) {
				if (entity != null) {
					bindNote(entity);
				}
			}
       }, this);

        // likers
       CommentService.getLikesOfNote(noteId, new ResponseCallback<List<Member>>() {
			@Override
			public void onSuccess(List<Member> entity) {
				if (entity != null) {
					bindLikers(entity);
				}
			}
       });

       // comments
       CommentService.getCommentsOfNote(noteId, String.valueOf(lastCommentId), new ResponseCallback<List<Comment>>() {
			@Override
			public void onSuccess(List<Comment> entity) {
				if (entity != null) {
				   showComments(entity);
				}
			}
       });

       // related goods
       NoteApi.getRelatedGoods(noteId, new ResponseCallback<List<JsonObject>>() {
    	   @Override
    	   public void onSuccess(List<JsonObject> goodsList) {
    		   if (goodsList != null) {
    		       bindRelatedGoods(goodsList);
    		   }
    	   }
       });
    }
    
    /**
     * Replaces the comment list and builds a new adapter around it, then raises lastCommentId to
     * the largest id seen. For example, starting from -1 with ids 5, 9 and 7, it goes to 5, then
     * 9, and stays 9.
     */
    private void showComments(List<Comment> comments) {
    	comment_list=(ListView) findViewById(R.id.comments);
    	this.comments = comments;
    	adapter=new CommentAdapter(NoteDetailActivity.this, this.comments, 1);
    	comment_list.setAdapter(adapter);
        if (!comments.isEmpty()) {
            for (Comment comment : comments) {
                lastCommentId = lastCommentId < comment.id ? comment.id : lastCommentId;
            }
        }
    }
    
    private void setCollected(boolean collected) {
    	DrawableCenterTextView collect = (DrawableCenterTextView)this.findViewById(R.id.collectNote);
    	if (collected) {

    		isCollected = true;
    		// Only the label text changes here; isCollected carries the state used by the
    		// collectNote click.
    		collect.setText(R.string.board_getted);
    	} else {

    		isCollected = false;
    		collect.setText(R.string.board_get_bar);
    	}
    }

    private void bindRelatedGoods(List<JsonObject> goodsList) {
	    // An empty list hides the related-goods label; nothing else in the section is touched in
	    // that case.
	    if (goodsList.size() == 0) {
		    this.findViewById(R.id.related_label).setVisibility(View.GONE);
	    } else {
		    this.findViewById(R.id.related_label).setVisibility(View.VISIBLE);
	
	        TextView more_goods = (TextView) this.findViewById(R.id.more_goods);
	        // Up to 8 goods fit the strip, so the "more" link is hidden. Above 8, the full list is
	        // stored as the link's tag for the more_goods click handler. For example, with 11
	        // goods the strip shows 8 and the link leads to all 11.
	        if (goodsList.size() <= 8) {
	        	more_goods.setVisibility(View.GONE);
	        } else {
	        	more_goods.setVisibility(View.VISIBLE);
	        	more_goods.setTag(goodsList);
	        	more_goods.setOnClickListener(this);
	        }

		    TSHorizontalScrollView goodsScrollView = (TSHorizontalScrollView) this.findViewById(R.id.related_goods_scroll_view);
		    JsonArray array = new JsonArray();
		    // The strip shows the first 8; "more" lists them all.
		    for (JsonObject goods : goodsList.subList(0, Math.min(8, goodsList.size()))) {
			    array.add(goods);
		    }
		    goodsScrollView.setAdapter(new SaleEventGoodsAdapter(this, array, null));
	    }
    }
    
    
    /**
     * The tag written here (Integer 1 or 0) is what the like_container click handler compares
     * against to choose between liking and unliking.
     */
    private void setLiked(boolean liked) {
        if (liked) {
        	likeIcon.setTag(1);
            likeIcon.setSelected(true);
        } else {
        	likeIcon.setTag(0);
            likeIcon.setSelected(false);
        }
    }
    
    private void scrollToBottom() {
    	final ScrollView scroll = (ScrollView) findViewById(R.id.scroll_view);
        // Posting defers the scroll until after the pending layout pass, so the bottom it scrolls
        // to includes a row that was just added.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
    
    /**
     * Besides the text, the Integer tag 1 or 0 records the state that the tv_follow_button click
     * handler reads to decide between follow and unfollow.
     */
    private void setFollowed(boolean selected) {
        if (selected) {
            followButton.setText(R.string.has_follow);  
            followButton.setTag(1);
            followButton.setSelected(true);
        } else {
        	followButton.setText(R.string.follow_it);
            followButton.setTag(0);
            followButton.setSelected(false);
        }
    }
    
    /**
     * The share link carries the note id and the current user's id as invitor. The title is cut to
     * 512 chars and the description to 1024. The transaction value differs on every call because
     * it ends with the current time. Before the note has loaded there is nothing to share.
     */
    private void shareNote() { 	
    	if (note == null) {
    		return;
    	}
    	String thumbImg = "http://www.notes.example/static/note/" + note.coverImg;
    	
		Intent intent = new Intent(this, WeixinShareActivity.class);
		String webpageUrl = String.format("http://www.notes.example/share/noteDetail?noteId=%d&invitorId=%d", note.id, AccountManager.getInstance().getUserId());
		intent.putExtra("webpageUrl", webpageUrl);
		intent.putExtra("title", TextUtil.truncate(this.getString(R.string.share_title, note.member.nickname), 512));
		intent.putExtra("description", TextUtil.truncate(note.content, 1024));
		intent.putExtra("imgUrl", thumbImg);
		intent.putExtra("transaction", "notedetail" + System.currentTimeMillis());
		startActivity(intent);
    }
    
    /**
     * Opens the comment input each time. Only when a comment is given and the input is blank does
     * it record the reply target and prefill the reply prompt. A null comment, as sent by the
     * comment container, just opens the input, and text already typed keeps the earlier target.
     */
    public void replyTo(Comment comment) {
    	KeyboardUtil.showKeyboard(this.findViewById(R.id.note_detail), this.getBaseContext());
		keyboardBar.setVisibility(View.VISIBLE);
		keyboardBar.setEditableState(true);

		if (comment != null && keyboardBar.getEt_chat().getText().toString().trim().length() == 0) {
			this.replyTarget = comment;
			String prompt = this.getString(R.string.comment_reply_to, comment.member.nickname) + " ";
			keyboardBar.getEt_chat().setText(prompt);
			// Putting the cursor after the prompt lets typing continue the reply instead of
			// inserting text before the prompt.
			keyboardBar.getEt_chat().setSelection(prompt.length(), prompt.length());
		}
    }
    
	@Override
    public void onMoreClicked() {
    	if (isMyNote) {
    		// my note, share or delete
    		ActionSheetDialog dialog = new ActionSheetDialog(this);
    		dialog.setCancelTitle(this.getString(R.string.cancel));
    		// The button order must match onItemClick, where index 0 shares and index 1 deletes.
    		dialog.setButtonTitles("\u5206\u4eab", "\u5220\u9664\u7b14\u8bb0");
    		dialog.setOnItemClickListener(this);
    		dialog.setCancelOnTouchOutside(true);
    		dialog.showSheet();
    	} else {
    		// not my note, share only
    		this.shareNote();
    	}
    }

	@Override
	public void onItemClick(int whichButton) {
		if (whichButton == 0) {
		    this.shareNote();
		} else if (whichButton == 1) {
			// Deletion uses the noteId field; on success only a toast is shown and the activity
			// stays open.
			NoteApi.deleteNote(noteId, new ResponseCallback<String>() {
				@Override
				public void onSuccess(String response) {
					DisplayUtil.showToastTop("删除成功");
				}
			}, this);
		}
	}

	@Override
	public void onClick(View view) {
        switch (view.getId()) {
		    //获取用户详情
            case R.id.iv_avatar:
            case R.id.tv_name:
            	// Listeners for the avatar and name are attached in bindNote, so note is already
            	// set when this runs.
            	Intent intent=new Intent(NoteDetailActivity.this, UserActivity.class);
				intent.putExtra("nickname",note.member.nickname);
				intent.putExtra("uname",note.member.uname);
				startActivity(intent);
				break;
			case R.id.user_level:
                WebViewActivity.start(this, "member/memberCardHtml","会员中心");
                break;
            //添加或取消关注
            case R.id.tv_follow_button:
                // The tag is the Integer written by setFollowed. The button flips before the
                // request is sent, and the empty callbacks leave the new state as it is.
                if ((Integer) view.getTag() == 0) {
                    setFollowed(true);
                    CommentService.follow(note.member.uname, new ResponseCallback<String>() {
						@Override
						public void onSuccess(String entity) { }  	
                    });
                } else {
                	setFollowed(false);
                	CommentService.unfollow(note.member.uname, new ResponseCallback<String>() {
						@Override
						public void onSuccess(String entity) { }
                    });
                }
                
                break;
            // comment input
            case R.id.comment_container:
                replyTo(null);
                break;
            
            // like note
            case R.id.like_container:
            	// Compares the tag against a boxed Integer 1, as stored by setLiked; as with
            	// follow, the icon flips before the request and the result is not used.
            	if (likeIcon.getTag().equals(1)) {
            	    setLiked(false);
            	    CommentService.cancelLikeNote(noteId, new ResponseCallback<Boolean>() {
    					@Override
    					public void onSuccess(Boolean entity) {}             	    	
            	    });
            	} else {
            	    setLiked(true);
           	        CommentService.likeNote(noteId, new ResponseCallback<Boolean>() {
    					@Override
    					public void onSuccess(Boolean entity) {}             	    	
           	        });
            	}
                // The pulse plays on every tap, for liking and for unliking.
                ViewAnimator.with(AnimationType.Pulse).duration(500L).playOn(likeIcon);  
                
                break;
            case R.id.collectNote:
            	if (isCollected) {
            		// Unlike like and follow, the collected state changes only in the success
            		// callback; removal needs the collectionId that the server supplied.
            		CollectionService.deleteNoteFromCollection(
            				String.valueOf(note.collectionId), 
            				noteId, new ResponseCallback<String>() {
            		
    					@Override
    					public void onSuccess(String entity) {
    						DisplayUtil.showToastBottom("取消收藏");
    						setCollected(false);
    					}

            		});
            	} else {
            		CollectionService.addNoteToCollection(noteId, "0", new ResponseCallback<JsonObject>() {
						@Override
						public void onSuccess(JsonObject entity) {
							DisplayUtil.showToastBottom("收藏成功");
							setCollected(true);
							// The server's "result" value becomes the collectionId, which a later
							// uncollect sends back.
							note.collectionId = entity.get("result").getAsInt();
						}            			
            		});
            	}
            	break;
            case R.id.more_goods: {
        		Intent searchRealGoods = new Intent(this, SearchRelateGoodsActivity.class);
        		Map<String, List<Goods>> map = new HashMap<String, List<Goods>>();
        		List<Goods> goods = new ArrayList<Goods>();
        	    // The tag is the full goods list stored by bindRelatedGoods. Each item's "goods"
        	    // member becomes a Goods, and the list is wrapped in a map under "info" and sent
        	    // as JSON in the "goodsInfo" extra.
        	    for (JsonObject json : (List<JsonObject>) view.getTag()) {
        	    	goods.add(GsonUtil.fromJson(json.get("goods").toString(), Goods.class));
        	    }
        	    map.put("info", goods);
        		searchRealGoods.putExtra("goodsInfo", GsonUtil.toJson(map));       
               startActivity(searchRealGoods);
        		break;
            }
            default:
            	break;
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_note_detail);
        
        this.setTitleText(this.getString(R.string.note_detail));
        this.titleBar.setRightVisible(true);

        // Any non-null value, an empty string included, marks the note as the user's own.
        if (getIntent().getStringExtra("isMyNote") != null) {
            isMyNote = true;
        }

        if (isMyNote) {
            this.titleBar.setRightIcon(R.drawable.actiongroup);
        } else {
        	this.titleBar.setRightIcon(R.drawable.xy_ic_share);
        }
        
        tagScrollView = (TSHorizontalScrollView) this.findViewById(R.id.tag_rels);
        
        // comment container
        View commentContainer = this.findViewById(R.id.comment_container);
        commentContainer.setOnClickListener(this);
		
        // comment keyboard
        keyboardBar=(CpEmoticonsKeyBoardBar) findViewById(R.id.kv_bar);
        keyboardBar.setSendButton(this.getString(R.string.btn_text_send),new OnClickListener() {
            /**
             * 发送评论
             */
            @Override
            public void onClick(View v) {
            	Comment comment = new Comment();
            	// noteId must hold a numeric string here; if it is null or non-numeric, parseInt
            	// throws NumberFormatException.
            	comment.noteid = Integer.parseInt(noteId);
            	
                if (replyTarget != null) {
                    comment.type = 2;
                    comment.replyTo = replyTarget.id;
                    String prompt = NoteDetailActivity.this.getString(R.string.comment_reply_to, replyTarget.member.nickname) + " ";
                    String text = keyboardBar.getEt_chat().getText().toString();
                    // The prefilled prompt is cut off before sending. For example, if the input
                    // reads the prompt followed by "thanks", only "thanks" is sent; if the user
                    // edited the prompt away, the whole text is sent.
                    comment.comment = text.startsWith(prompt) ? text.substring(prompt.length()) : text;
                } else {
                	comment.type = 1;
                	comment.comment = keyboardBar.getEt_chat().getText().toString();
                }
            	
            	// The input is cleared and hidden right away, without waiting for the server
            	// result. Resetting replyTarget makes the next send a top-level comment.
            	submitComment(comment);
            	// Cleared right after submitting, so a reply target never carries over to the next
            	// comment even if this send fails.
            	replyTarget = null;

                keyboardBar.setEditableState(false);
                keyboardBar.setVisibility(View.GONE);
                keyboardBar.reset();
          	    KeyboardUtil.hideKeyboard(findViewById(R.id.note_detail), getBaseContext());
            }
        });
        
        // A deep-link URI takes precedence: its "id" query parameter is used, and the "noteId"
        // extra is read only when there is no data URI.
        Uri data = getIntent().getData();
        String id = null;
        if (data != null) {
			id = data.getQueryParameter("id");
        } else {
            id = getIntent().getStringExtra("noteId");
        }        	

    	// Without an id, noteId stays null and nothing is loaded.
    	if (id != null) {
    		noteId = id;
    		loadNote(id);
    	}
        
        ScrollView scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        // Posting delays the scroll to the top until the view has been laid out.
        scroll_view.post(new Runnable() {
			@Override
			public void run() {
				ScrollView sv = (ScrollView) findViewById(R.id.scroll_view);
				sv.fullScroll(ScrollView.FOCUS_UP);
			}
		});
    }
}
