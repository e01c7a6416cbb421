/*
 * Builds one list row per ClassPhoto entry, inflating a photo layout when the entry's type is 1
 * and a video layout when it is 2; any other type returns the passed-in view untouched. Each row
 * shows the entry's comments and praise names and wires three actions. Delete asks for
 * confirmation, removes the entry from the local model, reports the position through the callback,
 * then deletes it on the server. Comment opens a CommentDialog whose callback prepends the new
 * comment to the entry's list. Praise sends a toggle request and adds or removes the current
 * user's praise based on the returned names. Every action mutates the shared entry objects and
 * then calls notifyDataSetChanged, so rows are rebuilt from the updated data.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.activity.webview.VideoActivity;
import net.quatenex.szxy.nx.android.asynctask.classPhoto.DeleteClassPhotoTask;
import net.quatenex.szxy.nx.android.asynctask.classShare.AddClassPraiseTask;
import net.quatenex.szxy.nx.android.asynctask.score.AddScoreForAllTeacherTask;
import net.quatenex.szxy.nx.android.dialog.CommentDialog;
import net.quatenex.szxy.nx.android.entity.ClassPhoto;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.nx.android.enums.IntegralActivityEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.model.ClassPhotoModel;
import net.quatenex.szxy.nx.android.model.classCircle.ClassShareModel;
import net.quatenex.szxy.nx.android.util.ContextUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.LocalImageLoaderFace;
import net.quatenex.szxy.nx.android.util.TextViewHtmlUtil;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.nx.android.view.MyGridView;

import org.apache.commons.lang.StringUtils;

/**
 * getView overwrites the convertView argument with a freshly inflated layout for both supported
 * types, so rows are never recycled and each call rebuilds every listener and dialog.
 */
public class DetailContentListAdapter extends BaseAdapter {
	/**
	 * Kept as an Activity because the row handlers call startActivity and show dialogs with it.
	 */
	private final Activity context;
	/**
	 * The caller owns this list; the adapter reads entries by position and edits each entry's
	 * comment and praise lists in place, but never adds or removes entries itself.
	 */
	private final List<ClassPhoto> classPhotoList;
	private final LoginedUser loginedUser;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the adapter; praise success handlers route their view updates through it.
	 */
	Handler handler=new Handler();
	/**
	 * Receives the row position after a delete is confirmed; removing the item from classPhotoList
	 * and refreshing is left to whoever supplied it.
	 */
	private final Callback2 callback;

	public DetailContentListAdapter(Activity context, List<ClassPhoto> classPhotoList, LoginedUser loginedUser, Callback2 callback) {
		this.context = context;
		this.classPhotoList = classPhotoList;
		this.loginedUser = loginedUser;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// The count follows classPhotoList directly, so after the delete callback removes an
		// entry, the owner must notify the adapter before the next layout pass.
		return classPhotoList.size();
	}

	@Override
	public Object getItem(int i) {
		// Rows are read straight from classPhotoList inside getView, not through this method.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	//展示圈子列表中的相册评论or视频评论
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// Praises fall back to an empty list when the entry has none, so later isEmpty checks need
		// no null test. The comment list gets no such default and is iterated directly, so each
		// entry must carry a non-null comment list.
		final ClassPhoto classPhoto = classPhotoList.get(position);
		List<ClassSharePraise> praises = new ArrayList<>();
		if(classPhoto.getPraiseList()!=null){
			praises= classPhoto.getPraiseList();
		}
		final List<ClassComment> classPhotoCommentList = classPhoto.getCommentList();
		int type = classPhoto.getType();
		// Joins praise names with a trailing comma. For example, praises by Li and Wang give
		// "Li,Wang,", and the display later drops the final character. praiseNameList holds this
		// whole joined string as its single element when any praise exists, and is empty
		// otherwise.
		String praiseName="";
        for (ClassSharePraise praise : praises) {
            praiseName += (praise.getRealName()+",");
        }
        final List<String> praiseNameList = new ArrayList<>();
        if(!praiseName.equals("")){
            praiseNameList.add(praiseName);
        }
		// Type 1 is a photo post and type 2 a video post; other values fall through both cases.
		switch (type) {
			//相册评论
			case 1:
				// Inflated with a null parent, which is why the InflateParams lint warning is
				// suppressed.
				view=LayoutInflater.from(context).inflate(R.layout.elec_list_item_photo,null);
				final ImageView photoImageView=(ImageView) view.findViewById(R.id.photoImageView);
				final ImageView commentImage=(ImageView) view.findViewById(R.id.commentImage);
				final TextView commentNumView=(TextView) view.findViewById(R.id.commentNum);
				ImageView deleteImage=(ImageView) view.findViewById(R.id.detele);
				ImageView praiseImage=(ImageView) view.findViewById(R.id.praiseImage);
				LinearLayout praiseLayout=(LinearLayout) view.findViewById(R.id.praiseLayout);
				ImageView lineDividerImage=(ImageView) view.findViewById(R.id.lineDividerImage);
				final TextView praiseUserName=(TextView) view.findViewById(R.id.praiseUserName);
				final TextView praiseNum=(TextView) view.findViewById(R.id.praiseNum);
				final LinearLayout commentLayout= (LinearLayout) view.findViewById(R.id.commentLayout);
				final RelativeLayout commentAndPraiseLayout = (RelativeLayout) view.findViewById(R.id.commentAndPraiseLayout);
				final RelativeLayout commentPraiseListLayout = (RelativeLayout) view.findViewById(R.id.commentPraiseListLayout);
                // Receives a BELOW rule further down, pointing at either the single image or the
                // grid, so the comment and praise block sits under whichever one is shown.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				commentLayout.removeAllViews();
				// Each comment view is inserted at index 0, so the screen shows the list in
				// reverse. For example, comments [A,B,C] appear as C, B, A from top to bottom.
				for(ClassComment classComment:classPhotoCommentList){
					TextView textView=new TextView(context);
					textView.setTextColor(context.getResources().getColor(R.color.color_white_gray));
					// The commenter's name is wrapped in an HTML font tag so it renders in a
					// different color from the words that follow.
					String pre="<font color='#48b5f7'>"+ classComment.getRealName() +":</font>";
					TextViewHtmlUtil.setTextByBqImg(context,textView,pre+classComment.getWords() ,30,30);
					commentLayout.addView(textView,0);
				}
				// One dialog per built row, tied to this entry's id. Its callback gets the new
				// ClassComment as obj[0] and puts it at index 0 of the data list while appending
				// its view at the bottom. Because of the reversed drawing above, [new,A,B,C] also
				// renders with the new comment last, so the two stay consistent. The callback then
				// awards comment points, refreshes, and stores the comment locally.
				final CommentDialog commentDialog=new CommentDialog(context, R.style.dialog,classPhoto.getId(),null,true, new Callback2() {
					@Override
					public void callback(Object... obj) {
						final ClassComment comment = (ClassComment) obj[0];
						classPhotoCommentList.add(0, comment);
						final TextView textView=new TextView(context);
						String pre="<font color='#48b5f7'>"+ comment.getRealName() +":</font>";
						new AddScoreForAllTeacherTask(context, false).execute(new Params(loginedUser),new Params(IntegralActivityEnum.CLIENT_CLASSPHOTO_COMMENT.getValue()),new Params(classPhoto.getClassId()));
						TextViewHtmlUtil.setTextByBqImg(context,textView,pre+comment.getWords() ,30,30);
						commentLayout.addView(textView);
						DetailContentListAdapter.this.notifyDataSetChanged();
						ClassShareModel.instance(context).addComment("",comment);
					}
				});
				// The whole comment-and-praise area is hidden only when the entry has neither
				// praises nor comments.
				if(praises.isEmpty() && classPhotoCommentList.isEmpty()){
					commentPraiseListLayout.setVisibility(View.GONE);
				}else{
					commentPraiseListLayout.setVisibility(View.VISIBLE);
				}
				if(praises.size()==0){
					lineDividerImage.setVisibility(View.GONE);
					praiseLayout.setVisibility(View.GONE);
				}else{
                    // With praises present, praiseName has length 1 only when there is exactly one
                    // praise whose name is empty, giving just ","; in that case the name row is
                    // hidden. The divider appears only when both praises and comments exist.
                    if(praiseName.length()!=1){
                        praiseLayout.setVisibility(View.VISIBLE);
                        praiseUserName.setText(praiseName.substring(0,praiseName.length()-1));
                    }else{
                        praiseLayout.setVisibility(View.GONE);
                    }
					if(!classPhotoCommentList.isEmpty()){
						lineDividerImage.setVisibility(View.VISIBLE);
					}else{
						lineDividerImage.setVisibility(View.GONE);
					}
				}
				//如果说说的发布者和当前用户相同则显示删除按钮，否则隐藏
				if(classPhoto.getUserId().equals(loginedUser.getUserId())){
					deleteImage.setVisibility(View.VISIBLE);
				}else{
					deleteImage.setVisibility(View.INVISIBLE);
				}
				//点击删除按钮时触发
				deleteImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new CommonTwoBtnDialog(context, R.style.dialog, "确定删除该条相册？", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								ClassPhotoModel.instance(context).deleteClassPhotoByUserId(classPhoto);
								callback.callback(position);
								//从服务器上删除数据
								DeleteClassPhotoTask task=new DeleteClassPhotoTask(context, false);
								task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
									@Override
									public void failCallback(Result result) {
										ToastUtils.displayTextShort(context, result.getMessage());
									}
								});
								task.execute(new Params(classPhoto.getId(),loginedUser));
							}
						}, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.cancel();
							}
						}).show();
					}
				});
				//点击评论按钮弹出评论界面
				commentImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!commentDialog.isShowing()){
							commentDialog.show();
						}
					}
				});
                //判断赞图标是否被选中
                if(!Validators.isEmpty(praises)){
                    List<String> params=new ArrayList<>();
                    params.clear();
                    for (ClassSharePraise classSharePraise : praises) {
                        params.add(classSharePraise.getUserId().trim());
                    }
                    if(params.contains(loginedUser.getUserId())){
                        praiseImage.setBackgroundResource(R.drawable.icon_bjxc_dianzan_sel);
                    }else{
                        praiseImage.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
                    }
                }else{
                    praiseImage.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
                }
                //判断评论图标是否被选中
                if(!Validators.isEmpty(classPhotoCommentList)){
                    List<String> params=new ArrayList<>();
                    params.clear();
                    for (ClassComment classComment : classPhotoCommentList) {
                        params.add(classComment.getUserId().trim());
                    }
                    if(params.contains(loginedUser.getUserId())){
                        commentImage.setBackgroundResource(R.drawable.icon_bjxc_pinglun_sel);
                    }else{
                        commentImage.setBackgroundResource(R.drawable.icon_bjxc_pinglun_normal);
                    }
                }else{
                    commentImage.setBackgroundResource(R.drawable.icon_bjxc_pinglun_normal);
                }

				//点击赞按钮时触发
				praiseImage.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(final View v) {
                        // Without a network connection, a toast is shown and no request is sent.
                        if (!ContextUtils.hasNetwork(context)) {
                            ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
                            return;
                        }

						AddClassPraiseTask task = new AddClassPraiseTask(context,false);
						task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
							@Override
							public void successCallback(final Result result) {
                               // The success work is posted through the handler so the view and
                               // list edits run on the adapter's thread.
                               handler.post(new Runnable() {
                                   @Override
                                   public void run() {
									   // The result object is cast to a String of praiser names,
									   // so a non-string or null result would fail here.
									   String userName=(String)result.getObject();
									   if(userName.length()==0){
										   String[] strs=userName.trim().split(" ");
										   int length=userName.trim().split(" ").length;
										   StringBuffer sb=new StringBuffer();
										   for(int i=0;i<length;i++) {
											   if(!Validators.isEmpty(strs[i])) {
												   sb.append(strs[i]);
											   }
											   if(length-1!=i) {
												   sb.append("，");
											   }
										   }
										   v.setBackgroundResource(R.drawable.icon_bjxc_dianzan_sel);
										   praiseNum.setText(""+length);
									   }else{
										   praiseLayout.setVisibility(View.VISIBLE);
									   }
									   //判断返回值中是否包含当前用户用户名，如果包含则将其追加到赞布局中，否则删除当前用户和该条相册的关系从list中
									   if (userName.indexOf(loginedUser.getName())!=-1){
										   List<ClassSharePraise> classSharePraiseList = classPhoto.getPraiseList();
										   // A missing praise list is created and attached to the
										   // entry, so the new praise survives the refresh and is
										   // counted.
										   if (classSharePraiseList == null) { classSharePraiseList = new ArrayList<>(); classPhoto.setPraiseList(classSharePraiseList); }
										   //将当前用户添加到赞列表里面
										   final ClassSharePraise classSharePraise = new ClassSharePraise();
										   classSharePraise.setUserId(loginedUser.getUserId());
										   classSharePraise.setRealName(loginedUser.getName());
										   classSharePraise.setClassId(classPhoto.getClassId());
										   classSharePraise.setTopId(classPhoto.getId());
										   classSharePraise.setTopUserId(classPhoto.getUserId());
										   // Marks the locally built praise as new and stamps it
										   // with the current time in milliseconds.
										   classSharePraise.setIsNew(1);
										   classSharePraise.setCreationTime(new Date().getTime());
										   classSharePraise.setLoginedUserId("");
										   classSharePraiseList.add(classSharePraise);
										   praiseLayout.setVisibility(View.VISIBLE);
                                           // praiseNameList holds the comma-terminated names
                                           // captured when the row was built, so appending gives,
                                           // for example, "Li,Wang," plus "Zhao" = "Li,Wang,Zhao".
                                           if(praiseNameList.size()==0){
                                               praiseUserName.setText(classSharePraise.getRealName());
                                           }else{
                                               praiseUserName.setText(praiseNameList.get(0)+classSharePraise.getRealName());
                                           }

										   // Awards praise points for this class and stores the
										   // praise through addClassPhotoPraise. The video branch
										   // uses addPraise instead.
										   new AddScoreForAllTeacherTask(context, false).execute(new Params(loginedUser),new Params(IntegralActivityEnum.CLIENT_CLASSPHOTO_PRAISE.getValue()),new Params(classPhoto.getClassId()));
										   ClassShareModel.instance(context).addClassPhotoPraise(classSharePraise);
										   praiseNum.setText(classSharePraiseList!=null?classSharePraiseList.size()+"":"0");
									   }else{	//循环遍历原图bean中赞的list中和当前用户是否有关系
										   List<ClassSharePraise> classSharePraiseList = classPhoto.getPraiseList();
										   if(classSharePraiseList!=null){
											   // Only the first praise whose trimmed user id
											   // matches is removed. The break right after the
											   // removal matters: the removal goes through the list
											   // rather than the iterator, and for fail-fast lists
											   // such as ArrayList, calling next() again would
											   // throw ConcurrentModificationException.
											   Iterator<ClassSharePraise> iterator =classSharePraiseList.iterator();
											   while(iterator.hasNext()){
												   final ClassSharePraise classSharePraise=iterator.next();
												   if(loginedUser.getUserId().equals(classSharePraise.getUserId().trim())){
													   classSharePraiseList.remove(classSharePraise);
													   v.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
													   //当赞列表为空时移除赞布局
													   if(classSharePraiseList.isEmpty()){
														   praiseLayout.setVisibility(View.GONE);
													   }else{
														   praiseLayout.setVisibility(View.VISIBLE);
														   // Rebuilds the names from the remaining praises and
														   // drops the trailing comma. For example, removing
														   // Wang from [Li,Wang,Zhao] shows "Li,Zhao".
														   String praiseName="";
														   for (ClassSharePraise praise : classSharePraiseList) {
															   praiseName += (praise.getRealName()+",");
														   }
														   praiseUserName.setText(praiseName.substring(0,praiseName.length()-1));
													   }
													   ClassShareModel.instance(context).cancelPraise(loginedUser,classSharePraise.getTopId());
													   praiseNum.setText(classSharePraiseList!=null?classSharePraiseList.size()+"":"0");
													   break;
												   }
											   }
										   }
									   }
									   // The refresh rebuilds every row from the mutated entry, so
									   // the direct view edits made above last only until getView
									   // runs again.
									   DetailContentListAdapter.this.notifyDataSetChanged();
                                   }
                               });
							}
						});
						// A failed request only shows a toast with the server message; the row and
						// the entry are left unchanged.
						task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
							@Override
							public void failCallback(Result result) {
								ToastUtils.displayTextLong(context, "发送失败："+result.getMessage());
							}
						});
						// The request praise carries only the post id, the post owner and praise
						// type 1; the user's identity is not set on it here.
						final ClassSharePraise classSharePraise=new ClassSharePraise();
						classSharePraise.setTopId(classPhoto.getId());
						classSharePraise.setTopUserId(classPhoto.getUserId());
						classSharePraise.setPraiseType(1);
						task.execute(new Params(classSharePraise));
					}
				});
				//只有一张相片时用单独的imageview显示，多张时放入gridview中
                String[] split;
                // Locally recorded paths are preferred over the server content, and both are
                // comma-separated lists of image locations.
                if(!StringUtils.isEmpty(classPhoto.getLocalUrl())){
                    split = classPhoto.getLocalUrl().split(",");
                }else{
                    split = classPhoto.getContent().split(",");
                }
				if(split==null){
					split=new String[0];
				}
				// A single location uses the standalone ImageView. Two or more use the grid; for
				// example, "a.jpg,b.jpg" splits into 2 and goes to the grid.
				if(split.length==1){
					layoutParams.addRule(RelativeLayout.BELOW, R.id.photoImageView);
					commentAndPraiseLayout.setLayoutParams(layoutParams);	//修改评论和赞布局的layout_below值
					final String url=split[0];
					//再去判断本地图片是否有这一张，没有则显示远程加载
					if(FileUtils.isFileExists(url)){
						LocalImageLoaderFace.display80(photoImageView, url);
					}else{
						//加载图片
						ImageLoader.getInstance().displayImage(url, photoImageView);
					}
					photoImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The viewer gets this one URL as a one-element array, together with
							// the logged-in user and fixed index and load-type extras.
							Intent intent=new Intent();
							intent.setClass(context, ViewImageActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("image_urls", new String[]{url});
							intent.putExtra("image_index", 1);
							intent.putExtra("param.logined_user", loginedUser);
							intent.putExtra("param.loadtype", 3);
							context.startActivity(intent);
						}
					});
				}else{
					// The grid adapter receives every location from the split, plus the entry and
					// the user.
					MyGridView myGridView=(MyGridView) view.findViewById(R.id.photoImageGridView);
					layoutParams.addRule(RelativeLayout.BELOW, R.id.photoImageGridView);
					commentAndPraiseLayout.setLayoutParams(layoutParams);	//修改评论和赞布局的layout_below值
					myGridView.setAdapter(new PhotoGridviewAdapter(context, split,classPhoto,loginedUser));
				}

				TextView todayTimePhoto=(TextView) view.findViewById(R.id.todayTimePhoto);
				TextView userNameByImage=(TextView) view.findViewById(R.id.userNameByImage);
				// The post time comes from DateUtils.getTimeIgnoreSecond, and the poster name
				// comes from the entry.
				todayTimePhoto.setText(DateUtils.getTimeIgnoreSecond(classPhoto.getCreationTime()));
				userNameByImage.setText(classPhoto.getUserName());

				// The counts are reread from the entry's lists, which praise and comment handlers
				// mutate before refreshing.
				commentNumView.setText(classPhoto.getCommentList()!=null?classPhoto.getCommentList().size()+"":"0");
				praiseNum.setText(classPhoto.getPraiseList()!=null?classPhoto.getPraiseList().size()+"":"0");
				break;
			//视频评论
			case 2:
				// The video row follows the same praise, comment and delete rules as the photo
				// row, but uses its own view ids.
				view=LayoutInflater.from(context).inflate(R.layout.elec_list_item_video,null);
				ImageView commentImageVideo=(ImageView) view.findViewById(R.id.commentImageVideo);
				TextView commentNumVideo=(TextView) view.findViewById(R.id.commentNumVideo);
				TextView videoPraiseUserName=(TextView) view.findViewById(R.id.videoPraiseUserName);
				ImageView praiseImageVideo=(ImageView) view.findViewById(R.id.praiseImageVideo);
				LinearLayout praiseVideoLayout=(LinearLayout)view.findViewById(R.id.praiseVideoLayout);
				TextView praiseNumVideo=(TextView) view.findViewById(R.id.praiseNumVideo);
				TextView todayTimeVideo=(TextView) view.findViewById(R.id.todayTimeVideo);
				TextView userNameByVideo=(TextView) view.findViewById(R.id.userNameByVideo);
				TextView deleteVideo=(TextView) view.findViewById(R.id.deleteVideo);
				ImageView videoImage=(ImageView) view.findViewById(R.id.videoImage);
				ImageView videoLineDividerImage=(ImageView) view.findViewById(R.id.videoLineDividerImage);
				LinearLayout commentVideoLayout= (LinearLayout) view.findViewById(R.id.commentVideoLayout);
				final RelativeLayout videoCommentPraiseListLayout = (RelativeLayout) view.findViewById(R.id.videoCommentPraiseListLayout);
				//如果评论为空且赞为空，则布局不显示
				if(praises.isEmpty() && classPhotoCommentList.isEmpty()){
					videoCommentPraiseListLayout.setVisibility(View.GONE);
				}else{
					videoCommentPraiseListLayout.setVisibility(View.VISIBLE);
				}
				//如果说说的发布者和当前用户相同则显示删除按钮，否则隐藏
				if(classPhoto.getUserId().equals(loginedUser.getUserId())){
					deleteVideo.setVisibility(View.VISIBLE);
				}else{
					deleteVideo.setVisibility(View.GONE);
				}

				// As in the photo row, comments are inserted at index 0, so they appear in reverse
				// list order.
				commentVideoLayout.removeAllViews();
				for(ClassComment classComment:classPhotoCommentList){
					TextView textView=new TextView(context);
					textView.setTextColor(context.getResources().getColor(R.color.color_white_gray));
					String pre="<font color='#48b5f7'>"+classComment.getRealName()+":</font>";
					TextViewHtmlUtil.setTextByBqImg(context,textView,pre+classComment.getWords() ,30,30);
					commentVideoLayout.addView(textView,0);
				}
				// Behaves like the photo comment dialog, except that this callback also sets the
				// gray text color on the appended comment view.
				final CommentDialog commentVideoDialog=new CommentDialog(context, R.style.dialog,classPhoto.getId(),null,true, new Callback2() {
					@Override
					public void callback(Object... obj) {
						final ClassComment comment = (ClassComment) obj[0];
						classPhotoCommentList.add(0, comment);
						final TextView textView=new TextView(context);
						textView.setTextColor(context.getResources().getColor(R.color.color_white_gray));
						String pre="<font color='#48b5f7'>"+comment.getRealName()+":</font>";
						new AddScoreForAllTeacherTask(context, false).execute(new Params(loginedUser),new Params(IntegralActivityEnum.CLIENT_CLASSPHOTO_COMMENT.getValue()),new Params(classPhoto.getClassId()));
						TextViewHtmlUtil.setTextByBqImg(context,textView,pre+comment.getWords() ,30,30);
						commentVideoLayout.addView(textView);
						DetailContentListAdapter.this.notifyDataSetChanged();
						ClassShareModel.instance(context).addComment("",comment);
					}
				});
				//没有赞时隐藏赞布局
				if(praises.size()==0){
					praiseVideoLayout.setVisibility(View.GONE);
					videoLineDividerImage.setVisibility(View.GONE);
				}else{
                    // As in the photo row, a single praise with an empty name yields "," and hides
                    // the name row.
                    if(praiseName.length()!=1){
                        praiseVideoLayout.setVisibility(View.VISIBLE);
                        videoPraiseUserName.setText(praiseName.substring(0,praiseName.length()-1));
                    }else{
                        praiseVideoLayout.setVisibility(View.GONE);
                    }
					if(!classPhotoCommentList.isEmpty()){
						videoLineDividerImage.setVisibility(View.VISIBLE);
					}else{
						videoLineDividerImage.setVisibility(View.GONE);
					}
				}
				//点击删除按钮时触发
				deleteVideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new CommonTwoBtnDialog(context, R.style.dialog, "确定删除该条相册？", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								ClassPhotoModel.instance(context).deleteClassPhotoByUserId(classPhoto);
								callback.callback(position);
								//从服务器上删除数据
								DeleteClassPhotoTask task=new DeleteClassPhotoTask(context, false);
								task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
									@Override
									public void failCallback(Result result) {
										ToastUtils.displayTextShort(context, result.getMessage());
									}
								});
								task.execute(new Params(classPhoto.getId(),loginedUser));
							}
						}, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.cancel();
							}
						}).show();
					}
				});
				//加载缩略图,先从本地加载，如果没有再从网络加载,先加载移动端本身拍摄的图片
				if(!StringUtils.isEmpty(classPhoto.getLocalUrl())){
					String[] strings=classPhoto.getLocalUrl().split(",");
					String thumbUrl;
					if(strings[0].endsWith("jpg")){
						thumbUrl=strings[0];
					}else{
						thumbUrl=strings[1];
					}
					//再去判断本地图片是否有这一张，没有则显示远程加载
					if(new File(thumbUrl).exists()){
						LocalImageLoaderFace.display80(videoImage, thumbUrl);
					}else{
						// If the local thumbnail file is missing, the same jpg rule is applied to
						// the server content. That content must have more than one entry,
						// otherwise no thumbnail is loaded.
						String[] contents=classPhoto.getContent().split(",");
						if(contents.length>1){
							String url;
							if(contents[0].endsWith("jpg")){
								url=contents[0];
							}else{
								url=contents[1];
							}
							//加载图片
							ImageLoader.getInstance().displayImage(url, videoImage);
						}

					}
				}else{
					// Without local paths, the thumbnail comes from the server content by the same
					// rule. A single-entry content loads nothing.
					String[] contents=classPhoto.getContent().split(",");
					if(contents.length>1){
						String url;
						if(contents[0].endsWith("jpg")){
							url=contents[0];
						}else{
							url=contents[1];
						}
						//加载图片
						ImageLoader.getInstance().displayImage(url, videoImage);
					}

				}
                //判断赞图标是否被选中
                if(!Validators.isEmpty(praises)){
                    List<String> params=new ArrayList<>();
                    params.clear();
                    for (ClassSharePraise classSharePraise : praises) {
                        params.add(classSharePraise.getUserId().trim());
                    }
                    if(params.contains(loginedUser.getUserId())){
                        praiseImageVideo.setBackgroundResource(R.drawable.icon_bjxc_dianzan_sel);
                    }else{
                        praiseImageVideo.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
                    }
                }else{
                    praiseImageVideo.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
                }
                //判断评论图标是否被选中
                if(!Validators.isEmpty(classPhotoCommentList)){
                    List<String> params=new ArrayList<>();
                    params.clear();
                    for (ClassComment classComment : classPhotoCommentList) {
                        params.add(classComment.getUserId().trim());
                    }
                    if(params.contains(loginedUser.getUserId())){
                        commentImageVideo.setBackgroundResource(R.drawable.icon_bjxc_pinglun_sel);
                    }else{
                        commentImageVideo.setBackgroundResource(R.drawable.icon_bjxc_pinglun_normal);
                    }
                }else{
                    commentImageVideo.setBackgroundResource(R.drawable.icon_bjxc_pinglun_normal);
                }
				//点击视频图标时触发
				videoImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The video URL is the first entry when it ends with "mp4" or when only
						// one entry exists, otherwise the second. For example, "t.jpg,v.mp4" gives
						// v.mp4.
						String[] strings=classPhoto.getContent().split(",");
						String videoUrl;
						if(strings[0].endsWith("mp4") || strings.length<2){
							videoUrl=strings[0];
						}else{
							videoUrl=strings[1];
						}
						// The extension after the last dot, such as "mp4", is combined with the
						// post id to find a locally saved copy. If one exists it is played;
						// otherwise the remote URL is streamed. Both cases use the "vedio.url"
						// extra.
						String extension = StringUtils.substringAfterLast(videoUrl, ".");
						String videoFileName=FileUtils.getVideoFileName(classPhoto.getId(),extension);
						if(new File(videoFileName).exists()){
							//播放本地视频
							Intent intent=new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("vedio.url", videoFileName);
							intent.setClass(context, VideoActivity.class);
							context.startActivity(intent);
						}else{
							//播放远程视频
							Intent intent=new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("vedio.url", videoUrl);
							intent.setClass(context, VideoActivity.class);
							context.startActivity(intent);
						}
					}
				});
				//点击评论图标时触发
				commentImageVideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!commentVideoDialog.isShowing()){
							commentVideoDialog.show();
						}
					}
				});
				//点击赞按钮时触发
				praiseImageVideo.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(final View v) {

						if (!ContextUtils.hasNetwork(context)) {
							ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");

							return;
						}

						AddClassPraiseTask task = new AddClassPraiseTask(context,false);
						task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
							@Override
							public void successCallback(final Result result) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
										String userName=(String)result.getObject();
										if(userName.length()==0){
											String[] strs=userName.trim().split(" ");
											int length=userName.trim().split(" ").length;
											StringBuffer sb=new StringBuffer();
											for(int i=0;i<length;i++) {
												if(!Validators.isEmpty(strs[i])) {
													sb.append(strs[i]);
												}
												if(length-1!=i) {
													sb.append("，");
												}
											}
											v.setBackgroundResource(R.drawable.icon_bjxc_dianzan_sel);
											praiseNumVideo.setText(""+length);
										}else{
											praiseVideoLayout.setVisibility(View.VISIBLE);
										}
                                        //判断返回值中是否包含当前用户用户名，如果包含则将其追加到赞布局中，否则删除当前用户和该条相册的关系从list中
                                        if (userName.indexOf(loginedUser.getName())!=-1){
                                            List<ClassSharePraise> classSharePraiseList = classPhoto.getPraiseList();
                                            //如果praise集合为空先初始化，防止空指针异常
                                            if (classSharePraiseList == null) { classSharePraiseList = new ArrayList<>(); classPhoto.setPraiseList(classSharePraiseList); }
                                            //将当前用户添加到赞列表里面
                                            final ClassSharePraise classSharePraise = new ClassSharePraise();
                                            classSharePraise.setUserId(loginedUser.getUserId());
                                            classSharePraise.setRealName(loginedUser.getName());
                                            classSharePraise.setClassId(classPhoto.getClassId());
                                            classSharePraise.setTopId(classPhoto.getId());
                                            classSharePraise.setTopUserId(classPhoto.getUserId());
                                            classSharePraise.setIsNew(1);
                                            classSharePraise.setCreationTime(new Date().getTime());
                                            classSharePraise.setLoginedUserId("");
                                            classSharePraiseList.add(classSharePraise);
                                            praiseVideoLayout.setVisibility(View.VISIBLE);
                                            if(praiseNameList.size()==0){
                                                videoPraiseUserName.setText(classSharePraise.getRealName());
                                            }else{
                                                videoPraiseUserName.setText(praiseNameList.get(0)+classSharePraise.getRealName());
                                            }
                                            ClassShareModel.instance(context).addPraise(loginedUser,classSharePraise);
                                            praiseNumVideo.setText(classSharePraiseList!=null?classSharePraiseList.size()+"":"0");
											new AddScoreForAllTeacherTask(context, false).execute(new Params(loginedUser),new Params(IntegralActivityEnum.CLIENT_CLASSPHOTO_PRAISE.getValue()),new Params(classPhoto.getClassId()));
                                        }else{
                                            //循环遍历原图bean中赞的list中和当前用户是否有关系
                                            List<ClassSharePraise> classSharePraiseList = classPhoto.getPraiseList();
                                            if(classSharePraiseList!=null){
                                                // As in the photo row, the loop must stop right
                                                // after the list-level removal so the iterator is
                                                // not advanced on a modified list.
                                                Iterator<ClassSharePraise> iterator =classSharePraiseList.iterator();
                                                while(iterator.hasNext()){
                                                    final ClassSharePraise classSharePraise=iterator.next();
                                                    if(loginedUser.getUserId().equals(classSharePraise.getUserId().trim())){
                                                        classSharePraiseList.remove(classSharePraise);
                                                        v.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
                                                        ClassShareModel.instance(context).cancelPraise(loginedUser,classSharePraise.getTopId());
                                                        praiseNumVideo.setText(classSharePraiseList!=null?classSharePraiseList.size()+"":"0");
                                                        if(classSharePraiseList.isEmpty()){
                                                            praiseVideoLayout.setVisibility(View.GONE);
                                                        }else{
                                                            praiseVideoLayout.setVisibility(View.VISIBLE);
                                                            // Shows the remaining names joined by commas, with
                                                            // the trailing comma dropped.
                                                            String praiseName="";
                                                            for (ClassSharePraise praise : classSharePraiseList) {
                                                                praiseName += (praise.getRealName()+",");
                                                            }
                                                            videoPraiseUserName.setText(praiseName.substring(0,praiseName.length()-1));
                                                        }
                                                        ClassShareModel.instance(context).cancelPraise(loginedUser,classSharePraise.getTopId());
                                                        praiseNumVideo.setText(classSharePraiseList!=null?classSharePraiseList.size()+"":"0");
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        DetailContentListAdapter.this.notifyDataSetChanged();
                                    }
                                });
							}
						});
						task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
							@Override
							public void failCallback(Result result) {
								ToastUtils.displayTextLong(context, "发送失败："+result.getMessage());
							}
						});
						final ClassSharePraise classSharePraise=new ClassSharePraise();
						classSharePraise.setTopId(classPhoto.getId());
						classSharePraise.setTopUserId(classPhoto.getUserId());
						classSharePraise.setPraiseType(1);
						task.execute(new Params(classSharePraise));
					}
				});
				// The header shows the formatted post time and the poster name; the counts below
				// are reread from the entry's current lists.
				todayTimeVideo.setText(DateUtils.getTimeIgnoreSecond(classPhoto.getCreationTime()));
				userNameByVideo.setText(classPhoto.getUserName());

				commentNumVideo.setText(classPhoto.getCommentList()!=null?classPhoto.getCommentList().size()+"":"0");
				praiseNumVideo.setText(classPhoto.getPraiseList()!=null?classPhoto.getPraiseList().size()+"":"0");
				break;
		}
		return view;
	}

}
