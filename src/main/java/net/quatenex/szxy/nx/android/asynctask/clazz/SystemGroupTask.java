/*
 * Pulls the logged-in account's class groups from the server and mirrors them into local storage
 * as a conversation entry, a group row, member rows and a system-group row per group.
 * doHttpRequest first collects everything from "classGroupArray" into four lists and a set of
 * member account ids, and only after the whole reply has parsed does it write the lists through
 * the DAO adapters. A JSON error therefore returns before any write happens. The last step adds
 * user records for member ids not yet known locally.
 */
package net.quatenex.szxy.nx.android.asynctask.clazz;

import android.content.Context;
import android.util.Log;

import com.winupon.base.wpcf.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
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

public class SystemGroupTask extends AbstractTask {

    public SystemGroupTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must carry a LoginedUser. Its account id is the request parameter, the owner
        // of every MsgList and SystemGroup row, and the third argument to requestURLPost.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> paramMap = new HashMap<String, String>();
        String myAccountId = loginedUser.getAccountId();
        paramMap.put("accountId", myAccountId);
        String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/api/initSystemGroup.htm", paramMap, myAccountId);
        // A null or empty reply is reported as a connection failure, and the database is left
        // untouched.
        if (StringUtils.isEmpty(result)) {
            return new Result(false, "连接服务器失败");
        }

        Log.d("sxzy", result);

        try {
            JSONObject object = new JSONObject(result);

            // The flag is compared as the string "1". A missing "success" or "message" key throws
            // JSONException, which the catch below turns into a data-error result.
            if (!"1".equals(object.getString("success"))) {
                return new Result(false, object.getString("message"));
            }

            List<MsgList> addMsgLists = new ArrayList<MsgList>();
            List<MsgGroup> addMsgGroups = new ArrayList<MsgGroup>();
            List<MsgGroupMember> addMsgGroupMembers = new ArrayList<MsgGroupMember>();
            List<SystemGroup> addSystemGroups = new ArrayList<SystemGroup>();
            Set<String> accountIds = new HashSet<String>();

            // Without this key all four lists stay empty, and the batch writes below still run
            // with them.
            if (object.has("classGroupArray")) {
                JSONArray array = object.getJSONArray("classGroupArray");
                int length = array.length();

                for (int i = 0; i < length; i++) {
                    JSONObject classGroup = array.getJSONObject(i);

                    String uuid = classGroup.getString("groupId");
                    String name = classGroup.getString("groupName");
                    String groupHash = classGroup.getString("memberHash");
                    String accountIdsStr = classGroup.getString("accountIds");
                    // Example: "a1,a2," splits to two ids, because split drops trailing empty
                    // strings. An empty string yields one member with an empty id.
                    String[] gmAccountIds = accountIdsStr.split(",");

                    // The group id links the conversation entry, the group, its members and the
                    // system-group row.
                    MsgList msgList = new MsgList(uuid, ToType.GROUP.getValue(), myAccountId);
                    addMsgLists.add(msgList);

                    MsgGroup msgGroup = new MsgGroup(uuid, name, groupHash, SystemGroupEnums.CLASSGROUP.getValue());
                    addMsgGroups.add(msgGroup);

                    for (String gmAccountId : gmAccountIds) {
                        MsgGroupMember groupMember = new MsgGroupMember(uuid, gmAccountId);
                        addMsgGroupMembers.add(groupMember);
                        // The set removes ids repeated across groups, so each member id reaches
                        // the user model once.
                        accountIds.add(gmAccountId);
                    }

                    SystemGroup systemGroup = new SystemGroup(myAccountId, uuid, SystemGroupEnums.CLASSGROUP.getValue());
                    addSystemGroups.add(systemGroup);
                }
            }

            MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
            msgListDaoAdapter.addMsgListIfNotExistsBatch(addMsgLists);

            MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
            msgGroupDaoAdapter.addOrModifyGroupBatch(addMsgGroups);

            MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
            msgGroupMemberDaoAdapter.insertGroupMembersByDelAdd(addMsgGroupMembers);

            SystemGroupDao systemGroupDao = new SystemGroupDao();
            systemGroupDao.insertSystemGroupByDelAdd(addSystemGroups);

            UserModel userModel = new UserModel(context);
            // The ids come out of a HashSet, so their array order is unspecified.
            userModel.addNotExistUserByAccountIds(loginedUser, ArrayUtils.toArray(accountIds));

            // On success the payload is an empty string; callers get no group data back.
            return new Result(true, null, "");
        } catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }

}
