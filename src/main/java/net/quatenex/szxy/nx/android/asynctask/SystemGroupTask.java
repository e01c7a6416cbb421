/*
 * Fetches the account's class groups from the Etoh server and parses each into chat-list, group,
 * member and system-group records. It then writes all four sets to the local database and finally
 * asks UserModel to add member accounts not yet known locally. Parsing finishes before any write,
 * so a malformed reply leaves local data untouched. The writes run in a fixed order: message list
 * entries, groups, members, then system-group links. Success carries an empty string as its
 * payload.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;
import android.util.Log;

import com.winupon.base.wpcf.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import net.quatenex.szxy.nx.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.db.SystemGroupDao;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgGroup;
import net.quatenex.szxy.nx.android.entity.MsgGroupMember;
import net.quatenex.szxy.nx.android.entity.MsgList;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.SystemGroup;
import net.quatenex.szxy.nx.android.enums.SystemGroupEnums;
import net.quatenex.szxy.nx.android.model.user.UserModel;
import net.quatenex.szxy.nx.android.util.ArrayUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.weixinserver.entity.ToType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化系统群组（班级群）
 */
public class SystemGroupTask extends AbstractTask {

    public SystemGroupTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... paramss) {
        /**
         * 初始化Etoh端班级群，并保存到本地
         */
        LoginedUser loginedUser = (LoginedUser) paramss[0].getObject();

        HashMap<String, String> params = new HashMap<String, String>();
        String accountId = loginedUser.getAccountId();
        params.put("accountId", accountId);

        // The account id is both the form parameter and the helper's third argument. Exceptions
        // from the post itself are not caught in this method.
        String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/api/initSystemGroup.htm", params, accountId);

        Result result = null;
        if (StringUtils.isEmpty(json)) {
            result = new Result(false, "连接服务器失败");
        }
        else {
            Log.d("sxzy", json);
            try {
                JSONObject obj = new JSONObject(json);

                // Any "success" value other than "1" fails with the server's "message" text, and
                // nothing is saved.
                if (!"1".equals(obj.getString("success"))) {
                    result = new Result(false, obj.getString("message"));
                }
                else {
                    /* Data.begin */
                    ArrayList<MsgList> insertMsgList = new ArrayList<MsgList>();
                    ArrayList<MsgGroup> insertMsgGroup = new ArrayList<MsgGroup>();
                    ArrayList<MsgGroupMember> insertMsgGroupMember = new ArrayList<MsgGroupMember>();
                    ArrayList<SystemGroup> systemGroupList = new ArrayList<SystemGroup>();
                    // Collects member account ids across all groups, so an account that belongs to
                    // two classes is passed to the user lookup only once.
                    HashSet<String> accountIdSet = new HashSet<String>();
                    /* Data.end */
                    /* 解析多个班级群的数据 */
                    if (obj.has("classGroupArray")) {
                        // A reply without classGroupArray still counts as success: the lists stay
                        // empty and the save calls below receive empty lists.
                        JSONArray array = obj.getJSONArray("classGroupArray");
                        int n = array.length();
                        for (int i = 0; i < n; i++) {
                            JSONObject object = array.getJSONObject(i);
                            String groupId = object.getString("groupId");
                            String groupName = object.getString("groupName");
                            String memberHash = object.getString("memberHash");
                            String accountIds = object.getString("accountIds");
                            // accountIds is a comma-separated string, so "a,b,c" gives three
                            // member rows for this group. Ids are not trimmed, and an id repeated
                            // across groups is de-duplicated only in accountIdSet.
                            String[] accountIdArray = accountIds.split(",");

                            // Each group gets a chat-list entry of type GROUP owned by the current
                            // account, plus a group row marked as a class group with its member
                            // hash.
                            insertMsgList.add(new MsgList(groupId, ToType.GROUP.getValue(), accountId));
                            insertMsgGroup.add(new MsgGroup(groupId, groupName, memberHash, SystemGroupEnums.CLASSGROUP.getValue()));

                            for (String accId : accountIdArray) {
                                insertMsgGroupMember.add(new MsgGroupMember(groupId, accId));
                                accountIdSet.add(accId);
                            }

                            // Links the current account to this group as a class-type system
                            // group.
                            SystemGroup sg = new SystemGroup(accountId, groupId, SystemGroupEnums.CLASSGROUP.getValue());
                            systemGroupList.add(sg);
                        }

                    }

                    /* Save.begin */
                    MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
                    // Message list entries are added only where absent, so a rerun keeps existing
                    // ones, while group rows are added or modified.
                    msgListDaoAdapter.addMsgListIfNotExistsBatch(insertMsgList);

                    MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
                    msgGroupDaoAdapter.addOrModifyGroupBatch(insertMsgGroup);

                    MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
                    // Member rows are written after the group rows they belong to.
                    msgGroupMemberDaoAdapter.insertGroupMembersByDelAdd(insertMsgGroupMember);

                    SystemGroupDao systemGroupDao = new SystemGroupDao();
                    systemGroupDao.insertSystemGroupByDelAdd(systemGroupList);
                    /* Save.end */

                    UserModel userModel = new UserModel(this.context);
                    // Runs only after every save, with the de-duplicated ids converted to an array
                    // and the context held by the base task.
                    userModel.addNotExistUserByAccountIds(loginedUser, ArrayUtils.toArray(accountIdSet));

                    result = new Result(true, null, "");
                }
            }
            catch (JSONException e) {
                // A JSONException anywhere in parsing lands here before any save has run.
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回数据错误");
            }
        }
        return result;
    }
}
