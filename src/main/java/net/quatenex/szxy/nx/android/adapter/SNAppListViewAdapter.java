/*
 * Builds one list row per app column with its logo, name, description, school-stage label and user
 * count, and makes a tap on the row open the app's detail screen. Up to two action buttons follow,
 * chosen first by ApplicationConfigHelper.isLoginedEdition, then by the column's isOrdering, isExp
 * and isHasTy flags and the user's isNxHejy0Service flag, giving a login, order, trial or use
 * action. Order and trial taps ask for confirmation in a dialog and then run AddCpUserApplyTask or
 * AddTYCpApplyTask with the logged-in user. The trial success path and the klxt/ymf order path
 * write into the shared Column object, so a later redraw sees the change.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.apps.AppDetailActivity;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.asynctask.cp.AddCpUserApplyTask;
import net.quatenex.szxy.nx.android.asynctask.cp.AddTYCpApplyTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.listener.impl.AppClickListener;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.nx.android.view.MonthOrYearDialog;

/**
 * Suppresses the lint hint raised because getView inflates a new row on every call instead of
 * reusing convertView.
 */
@SuppressLint("ViewHolder")
public class SNAppListViewAdapter extends BaseAdapter{
    
	/**
	 * Its service flags pick the button handlers, and it is wrapped in Params for every apply task
	 * and handed to MonthOrYearDialog.
	 */
	private LoginedUser loginedUser;
	/**
	 * Rows are read straight from this list, and notifyDataSetChanged(List) swaps it for a new
	 * one.
	 */
	private List<Column> hotAppColumnList;
	private Activity context;

	
    public SNAppListViewAdapter(Activity context, List<Column> hotAppColumnList, LoginedUser loginedUser) {
        this.context = context;
        this.hotAppColumnList = hotAppColumnList;
        this.loginedUser = loginedUser;
    }

    public int getCount() {
        return hotAppColumnList.size();
    }

    /**
     * Returns null, and getItemId returns 0, for every position, so list callbacks cannot look
     * rows up through them; getView reads hotAppColumnList directly.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View linearLayout = LayoutInflater.from(context).inflate(R.layout.listview_app_item, null);
		ImageView img = (ImageView) linearLayout.findViewById(R.id.appLogo);
		TextView name = (TextView) linearLayout.findViewById(R.id.appName);
		TextView introduce = (TextView) linearLayout.findViewById(R.id.appIntroduce);
		TextView xueduanTextView = (TextView) linearLayout.findViewById(R.id.xueduanTextView);
		TextView peopleNumTextView = (TextView) linearLayout.findViewById(R.id.peopleNumTextView);
		Button lefBtn=(Button) linearLayout.findViewById(R.id.lefBtn);
		Button rigBtn=(Button) linearLayout.findViewById(R.id.rigBtn);
		
		// Final so the click handlers below can capture it; they change this same Column instance
		// held in the list.
		final Column appColumn = hotAppColumnList.get(position);
		// With an empty picture URL nothing is loaded and the ImageView keeps whatever the layout
		// gives it; otherwise the bundled default bitmap is passed for both placeholder arguments.
		if(!Validators.isEmpty(appColumn.getPictureUrl())){
		    Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_app108_default);
		    AnBitmapUtilsFace.display(img, appColumn.getPictureUrl(), defaultBitmap, defaultBitmap, true);
		}
		name.setText(appColumn.getSource());
		introduce.setText(appColumn.getTitle());
		String xdString=appColumn.getRemark();
		// A remark that lists every stage, kindergarten through college plus other, is shortened
		// to a single "all" label. getRemark must not return null, or equals throws.
		if(xdString.equals("幼儿园、小学、初中、高中、高校、其他")){
			xueduanTextView.setText("全部");
		}else{
			xueduanTextView.setText(xdString);
		}
		// Shows the click count followed by a users suffix; for example, 35 becomes "35人使用".
		peopleNumTextView.setText(appColumn.getClickedCount()+"人使用");
		// A tap on the row outside the buttons opens AppDetailActivity with the column as an extra
		// and slides it in from the right.
		linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(context, AppDetailActivity.class);
                intent.putExtra(AppDetailActivity.APP_DETAIL, appColumn);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            } 
    	});
        // Outside the logged-in edition the only action is an order button that sends the user to
        // LoginActivity.
        if(!ApplicationConfigHelper.isLoginedEdition(context)){
        	lefBtn.setVisibility(View.INVISIBLE);
        	rigBtn.setVisibility(View.VISIBLE);
    		rigBtn.setText("订购");

        	rigBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
				}
			});
        }else{
	        // A column that is neither ordered nor in trial is offered ordering, plus trial when
	        // isHasTy is false. Any other column falls to the final else, which shows a single use
	        // button.
	        if(!appColumn.isOrdering()&&!appColumn.isExp()){
	        	// With isHasTy true only the order button shows; the trial button is INVISIBLE, so
	        	// it still takes up its space in the row.
	        	if(appColumn.isHasTy()){
	        		lefBtn.setVisibility(View.INVISIBLE);
	        		rigBtn.setVisibility(View.VISIBLE);
	        		rigBtn.setText("订购");
	        		// Accounts flagged isNxHejy0Service cannot order here and only get a toast
	        		// asking them to log in with the main account.
	        		if(loginedUser.isNxHejy0Service()){
		        		rigBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ToastUtils.displayTextShort(context, "请登录主账号订购业务");
							}
						});
	        		}else{
	        		rigBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
			        		// klxt and ymf offer a choice of month or year, and every other
			        		// content value gets a single monthly confirmation. getContent must
			        		// not be null.
			        		if(appColumn.getContent().equals("klxt")||appColumn.getContent().equals("ymf")){
								// The month line uses getPrice, while the year line is a fixed 120
								// per year whatever the price; for example, a price of 10 gives a
								// month line ending in "10元/月".
								String monthText="和教育."+appColumn.getSource()+"    "+appColumn.getPrice()+"元/月";
								String yearText="和教育."+appColumn.getSource()+"    120元/年";
								// The year service id is written onto the column before the dialog
								// is built, so the column handed to MonthOrYearDialog already
								// carries the id that matches klxt or ymf.
								if(appColumn.getContent().equals("klxt")){
									appColumn.setYearServiceId("6469");
								}else{
									appColumn.setYearServiceId("6468");
								}
									MonthOrYearDialog dialog = new MonthOrYearDialog(context,
											R.style.dialog, monthText,yearText, "确定", 
											"取消", appColumn,loginedUser);
									dialog.show();
							}else{
			        	  //订购
							CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context,R.style.dialog,
								"是否确认订购和教育."+appColumn.getSource()+"，" + appColumn.getPrice()+"元/月套餐？",
								"确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Runs only after the user confirms. The task applies for
										// the column's serviceId with the user in Params, and
										// success only asks the user to answer a confirmation SMS,
										// so the column's flags stay unchanged.
										AddCpUserApplyTask task=new AddCpUserApplyTask(context,false,appColumn.getServiceId());
											task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			                                    @Override
			                                    public void successCallback(Result result) {
													 CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context,R.style.dialog,
							 								"您的请求已提交，请回复二次确认短信",
							 								"确定",
							 								null,
							 								"取消",
							 								null);
							 						dialog.show();
			                                    }
			                                });
											task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
												@Override
												public void failCallback(Result result) {
													// A failure shows the message carried in the Result.
													ToastUtils.displayTextShort(context, result.getMessage());
												}
											});
											task.execute(new Params(loginedUser));
										
									}
								}, 
								"取消",null);
							dialog.show();
							}
						}
					});
	        	  }
	         }else{
		        	lefBtn.setVisibility(View.VISIBLE);
		        	lefBtn.setText("体验");
		        	rigBtn.setVisibility(View.VISIBLE);
		        	rigBtn.setText("订购");
	        		if(loginedUser.isNxHejy0Service()){
		        		rigBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ToastUtils.displayTextShort(context, "请登录主账号订购业务");
							}
						});
	        		}else{
					    // Trial confirmation uses the same wording pattern as the order dialog,
					    // then AddTYCpApplyTask runs for the column's serviceId.
					    lefBtn.setOnClickListener(new View.OnClickListener() {
							    @Override
							    public void onClick(View v) {
								//体验
							    	CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context,R.style.dialog,"是否确认体验和教育."+appColumn.getSource()+"，" + appColumn.getPrice()+"元/月套餐？",
							        						"确定",new DialogInterface.OnClickListener() {
			                                  						@Override
			                                   					 public void onClick(DialogInterface dialog,int which) {
			                                    				   			AddTYCpApplyTask task=new AddTYCpApplyTask(context,false,appColumn.getServiceId());
			                                         					   	task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			                    		                                   		@Override
			                    		                                    	public void successCallback(Result result) {
																				// Marks the shared column as in trial, so the next
																				// getView for this row shows the use button. The
																				// adapter does not request a redraw itself, and the
																				// toast tells the user to log in again to see the
																				// change.
																				appColumn.setExp(true);
			                    		                                    		ToastUtils.displayTextShort(context,result.getMessage()+"请重新登陆后查看");
			                    		                                    	}
			                    		                                	});
			                              								task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			                              									@Override
			                              									public void failCallback(Result result) {
			                              										ToastUtils.displayTextShort(context, result.getMessage());
			                              									}
			                              								});
			                                     				   		task.execute(new Params(loginedUser));
							        						   		}
								},"取消", null);
										dialog.show();
									}
							});
	        			// Same order handler as in the isHasTy branch above; the two copies must
	        			// be kept in step.
	        			rigBtn.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
				        		if(appColumn.getContent().equals("klxt")||appColumn.getContent().equals("ymf")){
									String monthText="和教育."+appColumn.getSource()+"    "+appColumn.getPrice()+"元/月";
									String yearText="和教育."+appColumn.getSource()+"    120元/年";
									if(appColumn.getContent().equals("klxt")){
										appColumn.setYearServiceId("6469");
									}else{
										appColumn.setYearServiceId("6468");
									}
										MonthOrYearDialog dialog = new MonthOrYearDialog(context,
												R.style.dialog, monthText,yearText, "确定", 
												"取消", appColumn,loginedUser);
										dialog.show();
								}else{
				        	  //订购
								CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context,R.style.dialog,
									"是否确认订购和教育."+appColumn.getSource()+"，" + appColumn.getPrice()+"元/月套餐？",
									"确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											AddCpUserApplyTask task=new AddCpUserApplyTask(context,false,appColumn.getServiceId());
												task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				                                    @Override
				                                    public void successCallback(Result result) {
														 CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context,R.style.dialog,
								 								"您的请求已提交，请回复二次确认短信",
								 								"确定",
								 								null,
								 								"取消",
								 								null);
								 						dialog.show();
				                                    }
				                                });
												task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
													@Override
													public void failCallback(Result result) {
														ToastUtils.displayTextShort(context, result.getMessage());
													}
												});
												task.execute(new Params(loginedUser));
											
										}
									}, 
									"取消",null);
								dialog.show();
								}
							}
						});
	        	 	 }
	         }
        }else{
        	// Ordered or trial columns get a single use button, which carries the column as its
        	// tag alongside the shared AppClickListener.
        	lefBtn.setVisibility(View.INVISIBLE);
        	rigBtn.setVisibility(View.VISIBLE);
        	rigBtn.setText("使用");
        	rigBtn.setTag(appColumn);
        	rigBtn.setOnClickListener(new AppClickListener(context,loginedUser));
        }
        }
        return linearLayout;
    }

    /**
     * Replaces the backing list before notifying, so getCount and getView read the new list when
     * the view refreshes.
     */
    public void notifyDataSetChanged(List<Column> hotAppColumnList) {
    	this.hotAppColumnList = hotAppColumnList;
        super.notifyDataSetChanged();
    }
}
