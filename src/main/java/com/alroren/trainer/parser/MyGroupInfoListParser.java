/*
 * Builds a MyGroupsObj by hand from the groupInfo object of a reply, copying each known key only
 * if it is present, and turns membersList into Friend objects. A top-level msg key takes
 * precedence, and its string is returned instead. Absent fields are never set, so the result keeps
 * whatever values MyGroupsObj starts with for them.
 */
package com.alroren.trainer.parser;

import com.alroren.trainer.model.MyGroupsObj;
import com.alroren.trainer.vo.Friend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的班级信息
 */
public class MyGroupInfoListParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {
        // This local variable reuses the class name. Java resolves the name to the variable, so
        // every MyGroupsObj.setX call below goes to this instance.
        MyGroupsObj MyGroupsObj;
        JSONObject obj = new JSONObject(json);
        if (!obj.has("msg")) {
            // getJSONObject throws JSONException if groupInfo is missing or is not an object, so a
            // reply with neither msg nor groupInfo fails.
            JSONObject GroupInfoJsonObj = obj.getJSONObject("groupInfo");

            MyGroupsObj = new MyGroupsObj();
            // Every key below is guarded with has, so a partial groupInfo parses without error and
            // leaves the missing fields unset.
            if (GroupInfoJsonObj.has("adminCount")) {
                MyGroupsObj.setAdminCount(GroupInfoJsonObj.getString("adminCount"));
            }
            if (GroupInfoJsonObj.has("memberCreateUserId")) {
                MyGroupsObj.setMemberCreateUserId(GroupInfoJsonObj.getString("memberCreateUserId"));
            }
            if (GroupInfoJsonObj.has("memberCreateNickName")) {
                MyGroupsObj.setMemberCreateNickName(GroupInfoJsonObj.getString("memberCreateNickName"));
            }
            if (GroupInfoJsonObj.has("memberCreateHeadImg")) {
                MyGroupsObj.setMemberCreateHeadImg(GroupInfoJsonObj.getString("memberCreateHeadImg"));
            }
            if (GroupInfoJsonObj.has("count")) {
                MyGroupsObj.setCount(GroupInfoJsonObj.getString("count"));
            }
            if (GroupInfoJsonObj.has("groupTitle")) {
                MyGroupsObj.setGroupTitle(GroupInfoJsonObj.getString("groupTitle"));
            }
            if (GroupInfoJsonObj.has("createTime")) {
                MyGroupsObj.setCreateTime(GroupInfoJsonObj.getString("createTime"));
            }
            if (GroupInfoJsonObj.has("groupDes")) {
                MyGroupsObj.setGroupDes(GroupInfoJsonObj.getString("groupDes"));
            }
            if (GroupInfoJsonObj.has("groupNode")) {
                MyGroupsObj.setGroupNode(GroupInfoJsonObj.getString("groupNode"));
            }

            if (GroupInfoJsonObj.has("groupId")) {
                MyGroupsObj.setGroupId(GroupInfoJsonObj.getString("groupId"));
            }
            if (GroupInfoJsonObj.has("groupNotice")) {
                MyGroupsObj.setGroupNotice(GroupInfoJsonObj.getString("groupNotice"));
            }
            if (GroupInfoJsonObj.has("groupActor")) {
                MyGroupsObj.setGroupActor(GroupInfoJsonObj.getString("groupActor"));
            }
            if (GroupInfoJsonObj.has("headImg")) {
                MyGroupsObj.setHeadImg(GroupInfoJsonObj.getString("headImg"));
            }
            if (GroupInfoJsonObj.has("orientHeadImg")) {
                MyGroupsObj.setOrientHeadImg(GroupInfoJsonObj.getString("orientHeadImg"));
            }
            // Without membersList, setMembersList is never called. With an empty array, an empty
            // list is set.
            if (GroupInfoJsonObj.has("membersList")) {
                JSONArray membersArray = GroupInfoJsonObj.getJSONArray("membersList");

                ArrayList<Friend> listItems = new ArrayList<Friend>();

                // Each element must be a JSON object, or getJSONObject throws. Every element
                // becomes a Friend even if it has none of the four keys. For example, two entries
                // where the second lacks headImg give a two-item list whose second Friend has no
                // head image set.
                for (int j = 0; j < membersArray.length(); j++) {
                    JSONObject jsonObj = membersArray.getJSONObject(j);
                    Friend member = new Friend();
                    if (jsonObj.has("nickName")) {
                        member.setNickName(jsonObj.getString("nickName"));
                    }
                    if (jsonObj.has("userId")) {
                        member.setUserId(jsonObj.getString("userId"));
                    }
                    if (jsonObj.has("headImg")) {
                        member.setHeadImg(jsonObj.getString("headImg"));
                    }
                    if (jsonObj.has("orientHeadImg")) {
                        member.setOrientHeadImg(jsonObj.getString("orientHeadImg"));
                    }
                    listItems.add(member);
                }
                MyGroupsObj.setMembersList(listItems);
            }

        } else {
            return obj.getString("msg");
        }
        return MyGroupsObj;
    }

}
