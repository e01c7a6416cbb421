/*
 * Builds the rows of the "me" screen list: row 0 is a header with the user's round avatar, name
 * and class, and each later row shows one EtohShowModule from the given list. Module rows are
 * styled and wired by the module's weight (1 to 8). That sets which separator shows and what a
 * click does: start an activity, open a web page or show a share dialog. Both the header and the
 * module rows split on the same login test, the logined-edition flag plus a non-null LoginedUser.
 * When logged out, most clicks lead to the login screen. The isShowQRCode field carries state from
 * a weight-1 row to weight-2 rows across getView calls, so the order in which rows are bound
 * matters.
 */
package net.quatenex.szxy.nx.android.adapter.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.clazz.TeaClazzListActivity;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.meset.ClazzQRCodeActivity;
import net.quatenex.szxy.nx.android.activity.meset.MeSetActivity;
import net.quatenex.szxy.nx.android.activity.meset.ProfileActivity;
import net.quatenex.szxy.nx.android.activity.meset.SelectClassActivity;
import net.quatenex.szxy.nx.android.activity.meset.SelectSchoolActivity;
import net.quatenex.szxy.nx.android.activity.user.ChangeAccountActivity;
import net.quatenex.szxy.nx.android.activity.user.MyAppActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.UserDto;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.FrameHelper;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class MeListViewAdapter extends BaseAdapter {
    private List<EtohShowModule> myItemList;
    private Activity activity;
    /**
     * Set to true when a weight-1 row is bound in the logged-in branch and never reset in this
     * class. Weight-2 rows read it to choose between the split bar and the split line, so their
     * look depends on whether a weight-1 row was bound earlier.
     */
    private boolean isShowQRCode;
    /**
     * May be null; a null user sends the header and every module row down the logged-out branches,
     * even in the logined edition.
     */
    private LoginedUser loginedUser;

    /**
     * The module list is stored by reference, so later changes to it show up once the adapter is
     * asked to redraw.
     */
    public MeListViewAdapter(Activity activity, List<EtohShowModule> myItemList, LoginedUser loginedUser) {
        this.activity = activity;
        this.myItemList = myItemList;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        // One extra row is added for the header at position 0; for example 8 modules give 9 rows,
        // and position 3 shows module index 2.
        return myItemList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Row content is derived from the position alone inside getView, so no item object or id
        // is exposed through these two methods.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not used, so every listener and
        // visibility below is set on a new view.
        View view = null;
        if (position == 0) {
            view = LayoutInflater.from(activity).inflate(R.layout.fragment_4_me_head_item, null);
            ImageView headImage = (ImageView) view.findViewById(R.id.headImage);
            TextView nameText = (TextView) view.findViewById(R.id.nameText);
            TextView classText = (TextView) view.findViewById(R.id.classText);

            // Real user data appears in the header only when both the edition is a logged-in one
            // and a user object was supplied.
            if (ApplicationConfigHelper.isLoginedEdition(activity) && loginedUser != null) {
                String headIcon = loginedUser.getHeadIcon();
                // An icon cached under the key accountId + "*headIcon" takes precedence over the
                // one on the user object; when the cache holds nothing, the user's own icon is
                // used.
                String headIconCache = (String) CacheUtils.getObjectFromCache(loginedUser.getAccountId() + "*headIcon");
                if (!Validators.isEmpty(headIconCache)) {
                    headIcon = headIconCache;
                }
                if (!Validators.isEmpty(headIcon)) {
                    // 有图片需要设置到界面上，否则保持默认的
                    if (headIcon.endsWith("_60.jpg")) {
                        headIcon = headIcon.replace("_60.jpg", "_160.jpg");
                    }
                    // The default photo serves as both the loading image and the failure image for
                    // the round avatar.
                    Bitmap loadingBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.photo_default_imassgelist);
                    AnBitmapUtilsFace.displayRound(headImage, headIcon, loadingBitmap, loadingBitmap, true);
                }

                nameText.setText(loginedUser.getName());
                // Teachers and students get different prefixes before the class name; an empty
                // class name leaves the class line blank instead of showing a bare prefix.
                if (loginedUser.isTeacher()) {
                    String className = !Validators.isEmpty(loginedUser.getClassName()) ? "班级：" + loginedUser.getClassName() : "";
                    classText.setText(className);
                } else {
                    String className = !Validators.isEmpty(loginedUser.getClassName()) ? "学生班级：" + loginedUser.getClassName() : "";
                    classText.setText(className);
                }

            } else {
                Bitmap loadingBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.photo_default_imassgelist);
                // With a null URL only the default photo is drawn, still clipped round like a real
                // avatar.
                AnBitmapUtilsFace.displayRound(headImage, null, loadingBitmap, loadingBitmap, true);

                nameText.setText("点击登录");
                classText.setText("登录获取更多资源");

                // In the logged-out header the whole row opens the login screen with the slide
                // transition used throughout the adapter.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
            }
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.fragment_4_me_item, null);
            ImageView splitBar = (ImageView) view.findViewById(R.id.splitBar);
            ImageView splitLine = (ImageView) view.findViewById(R.id.splitLine);
            ImageView itemImage = (ImageView) view.findViewById(R.id.itemImage);
            TextView itemName = (TextView) view.findViewById(R.id.itemName);
            TextView numText = (TextView) view.findViewById(R.id.numText);
            EtohShowModule item = myItemList.get(position - 1);// 索引0是头部
            // Icon and label come from the module whatever the login state; only separators and
            // click handling depend on weight and login.
            itemImage.setImageResource(item.getAppItemImageRes());
            itemName.setText(item.getAppItemText());

            // All three extras start hidden, and each weight case below turns on only what its row
            // needs, so a weight with no case stays bare and inert.
            splitBar.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
            numText.setVisibility(View.GONE);
            if (ApplicationConfigHelper.isLoginedEdition(activity) && loginedUser != null) {
                // Weights 1, 6 and 7 show the thicker split bar, weights 3, 4, 5 and 8 show the
                // thin split line, and weight 2 picks one based on isShowQRCode.
                switch (item.getWeight()) {
                    case 1:
                        // 当前学校
                        splitBar.setVisibility(View.VISIBLE);

                        isShowQRCode = true;

                        // The cached user object is read once when the row is bound, not at click
                        // time. Its state then picks the action: 0 opens school selection, 1 opens
                        // class selection, and 2 only shows a toast.
                        final UserDto userDto = (UserDto) CacheUtils.getObjectFromCache("user.dto");

                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                // FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity's
                                // onUserLeaveHint callback from firing for these programmatic
                                // launches; the logged-in navigation intents here all set it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                                if (userDto.getState() == 0) {
                                    intent.setClass(activity, SelectSchoolActivity.class);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                } else if (userDto.getState() == 1) {
                                    //此次需要把学校传过去
                                    intent.setClass(activity, SelectClassActivity.class);
                                    // The school already chosen is passed on so class selection
                                    // starts inside that school.
                                    intent.putExtra("schoolName", userDto.getSchoolName());
                                    intent.putExtra("schoolId", userDto.getSchoolId());
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                } else if (userDto.getState() == 2) {
                                    ToastUtils.displayTextShort(activity, "您已换班成功，请刷新一下哦~");
                                }
                            }
                        });
                        break;
                    case 2:
                        // 班级
                        if (!isShowQRCode) {
                            splitBar.setVisibility(View.VISIBLE);
                        } else {
                            splitBar.setVisibility(View.GONE);
                            splitLine.setVisibility(View.VISIBLE);
                        }

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Class ids and names are comma-separated lists read in parallel.
                                // "a,b" gives two ids and opens the class list instead of one QR
                                // code page. A blank id string splits into a single empty element,
                                // which leads to the no-class toast.
                                String[] classIds = loginedUser.getClassId().split(",");
                                String[] classNames = loginedUser.getClassName().split(",");

                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                if (classIds.length == 1) {
                                    if (!Validators.isEmpty(classIds[0])) {
                                        intent.setClass(activity, ClazzQRCodeActivity.class);
                                        intent.putExtra("class_id", classIds[0]);
                                        // The name is taken at the same index as the id, so a
                                        // single class id is paired with the first class name.
                                        intent.putExtra("class_name", classNames[0]);
                                        intent.putExtra("school_id", loginedUser.getSchoolId());
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                    } else {
                                        ToastUtils.displayTextShort(activity, "当前帐号没有关联班级");
                                    }
                                } else {
                                    // With more than one class the list activity is opened without
                                    // extras, leaving the choice of class to that screen.
                                    intent.setClass(activity, TeaClazzListActivity.class);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                }

                            }
                        });
                        break;

                    case 3:
                        splitLine.setVisibility(View.VISIBLE);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the invite page in a web view, with the user id appended
                                // as a query parameter to the configured base URL and an empty
                                // title.
                                WebViewActivity.actionStart(activity, "", ApplicationConfigHelper.getEtohWebUrl() + "/app/inviteRelatives.htm?userId=" + loginedUser.getUserId(), false);
                            }
                        });
                        break;
                    case 4:
                        splitLine.setVisibility(View.VISIBLE);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The plain navigation cases from here on start their activity
                                // without extras and with the same slide transition; they differ
                                // only in the target class.
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.setClass(activity, ProfileActivity.class);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });
                        break;
                    case 5:
                        splitLine.setVisibility(View.VISIBLE);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.setClass(activity, ChangeAccountActivity.class);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });
                        break;

                    case 6:
                        // 我的应用
                        splitBar.setVisibility(View.VISIBLE);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.setClass(activity, MyAppActivity.class);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });
                        break;

                    case 7:
                        // 分享
                        splitBar.setVisibility(View.VISIBLE);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sharing uses fixed text and needs no user data, which is why the
                                // logged-out branch keeps the same call.
                                FrameHelper.showShare(activity, null, "http://file.schoolapp.example/QYshareH5/?v=1.0", null, "和教育全面升级啦 ，全新界面，全新体验，快来下载尝鲜吧！", "快来下载吧~");
                            }
                        });
                        break;
                    case 8:
                        // 设置
                        splitLine.setVisibility(View.VISIBLE);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.setClass(activity, MeSetActivity.class);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });
                        break;
                    default:
                        break;
                }
            } else {
                // Logged-out rows keep the separator layout of the logged-in ones, except weight
                // 1, which has no case here and stays bare.
                switch (item.getWeight()) {
                    case 2:
                        // 班级 
                        if (!isShowQRCode) {
                            splitBar.setVisibility(View.VISIBLE);
                        } else {
                            splitBar.setVisibility(View.GONE);
                            splitLine.setVisibility(View.VISIBLE);
                        }

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });
                        break;
                    case 3:
                        splitLine.setVisibility(View.VISIBLE);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });
                        break;

                    case 4:
                        splitLine.setVisibility(View.VISIBLE);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });
                        break;

                    case 5:
                        splitLine.setVisibility(View.VISIBLE);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });
                        break;

                    case 6:
                        // 我的应用
                        splitBar.setVisibility(View.VISIBLE);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });
                        break;

                    case 7:
                        // 分享，未登录也可使用，保留分享的点击事件
                        splitBar.setVisibility(View.VISIBLE);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FrameHelper.showShare(activity, null, "http://file.schoolapp.example/QYshareH5/?v=1.0", null, "和教育全面升级啦 ，全新界面，全新体验，快来下载尝鲜吧！", "快来下载吧~");
                            }
                        });
                        // Returning here keeps the share listener on this row; every other weight
                        // falls through to the listener installed after the switch.
                        return view;
                    case 8:
                        // 设置
                        splitLine.setVisibility(View.VISIBLE);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });
                        break;
                    default:
                        break;
                }

                // Set after the switch, this listener replaces whatever a case installed, so every
                // logged-out module row except weight 7 opens the login screen.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
            }
        }

        return view;
    }
}
