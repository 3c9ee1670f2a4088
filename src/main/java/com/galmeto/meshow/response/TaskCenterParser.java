/*
 * Parses the task-center response into one RoomState. When TagCode is 0 it records the money
 * balance, passes a positive VIP level to UserSession, and fills taskInfo with the task list,
 * checked-in day count, check-in rewards and first-recharge rewards. Each section has its own try,
 * so a malformed section is logged and skipped while the others still fill and rc stays 0. The
 * task and recharge lists are created once per instance and only appended to, so a second parse on
 * the same instance adds to them.
 */
package com.galmeto.meshow.response;

import android.text.TextUtils;

import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.model.TaskItem;
import com.galmeto.meshow.model.RoomState;
import com.galmeto.meshow.model.StringPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskCenterParser extends BaseParser
{

    private final String TAG = TaskCenterParser.class.getSimpleName();
    /**
     * Callers get this object by reference. Each of its fields is set only when the matching
     * section holds data, so an absent section leaves that field as it was.
     */
    private RoomState taskInfo = new RoomState();

    private List taskList = new ArrayList();
    private HashMap checkinRewards = new HashMap();
    private List rechargeRewards = new ArrayList();
    /**
     * Stays 0 until a TagCode-0 response is parsed, and is 0 when getMoney is missing.
     */
    private long money;

    public final RoomState getTaskInfo()
    {
        return taskInfo;
    }

    public final long getMoney()
    {
        return money;
    }

    @Override
    public final int parse(String jsonString)
    {
        int rc = -1;
        String resultStr = "";

        try
        {
            json = new JSONObject(jsonString);
            if (json.has("TagCode"))
            {
                resultStr = json.getString("TagCode");
                if (resultStr != null)
                {
                    rc = Integer.parseInt(resultStr);
                }

                if (rc == 0)
                {
                    // The balance comes from the getMoney key and is read as a long.
                    money = getLong("getMoney");

                    int vip = getInt("getVip");
                    // The session is updated only for a positive level, so a 0 or missing getVip
                    // never clears a VIP type that is already set.
                    if (vip > 0)
                        UserSession.getInstance().setVipType(vip);

                    //get taskList
                    resultStr = getString("newUserTaskList");
                    // TextUtils.isEmpty treats null and the empty string alike, so a missing list
                    // skips the loop.
                    if (!TextUtils.isEmpty(resultStr))
                    {
                        try
                        {
                            JSONArray array = new JSONArray(resultStr);
                            JSONObject info;
                            TaskItem resource;
                            int size = array.length();
                            for (int i = 0; i < size; i++)
                            {
                                // A non-object element throws ClassCastException, which is caught
                                // below; tasks already added stay in the list.
                                info = (JSONObject) array.get(i);
                                // TaskItem fields carry task data: height is versionCode, type
                                // taskId, name taskdesc, width getMoney, url taskReward and state
                                // status.
                                resource = new TaskItem();
                                if (info.has("versionCode"))
                                    resource.height = info.getInt("versionCode");
                                if (info.has("taskId"))
                                    resource.type = info.getInt("taskId");
                                if (info.has("taskdesc"))
                                    resource.name = info.getString("taskdesc");
                                if (info.has("getMoney"))
                                    resource.width = info.getInt("getMoney");
                                if (info.has("taskReward"))
                                    resource.url = info.getString("taskReward");
                                if (info.has("status"))
                                    resource.state = info.getInt("status");
                                taskList.add(resource);
                            }
                        } catch (Exception e) {
                            String tag = TAG;
                            e.printStackTrace();
                        }
                    } else {
                        String tag = TAG;
                    }

                    if (taskList != null)
                    {
                        // items refers to the same list object, not a copy, so tasks added by a
                        // later parse on this instance also appear there.
                        taskInfo.items = taskList;
                        String tag = TAG;
                        String logMsg = "get TaskList size=>" + taskList.size();
                    } else {
                        String tag = TAG;
                    }

                    //get checkedDays
                    int checkedDays = getInt("checkedDays");
                    // Zero or a missing checkedDays leaves total untouched.
                    if (checkedDays > 0)
                        taskInfo.total = checkedDays;

                    //get checkinReward
                    resultStr = getString("checkinReward");
                    if (!TextUtils.isEmpty(resultStr))
                    {
                        try
                        {
                            JSONArray array = new JSONArray(resultStr);
                            JSONObject info;
                            int size = array.length();
                            for (int i = 0; i < size; i++)
                            {
                                info = (JSONObject) array.get(i);
                                // Keys "1" to "3" of every element go into one map keyed by the
                                // integers 1 to 3, so a later element overrides an earlier one:
                                // [{"1":5},{"1":8,"2":10}] gives {1=8, 2=10}.
                                if (info.has("1"))
                                    checkinRewards.put(1, info.getInt("1"));
                                if (info.has("2"))
                                    checkinRewards.put(2, info.getInt("2"));
                                if (info.has("3"))
                                    checkinRewards.put(3, info.getInt("3"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This check runs after the catch, so rewards read before a failure are
                        // still published.
                        if (checkinRewards.size() > 0)
                            taskInfo.index = checkinRewards;
                    }

                    //get firstRechargeReward
                    resultStr = getString("firstRechargeReward");
                    if (!TextUtils.isEmpty(resultStr))
                    {
                        try
                        {
                            JSONArray array = new JSONArray(resultStr);
                            JSONObject info;
                            StringPair pair;
                            int size = array.length();
                            for (int i = 0; i < size; i++)
                            {
                                pair = new StringPair();
                                info = (JSONObject) array.get(i);
                                if (info.has("icon"))
                                    pair.first = info.getString("icon");
                                if (info.has("desc"))
                                    pair.second = info.getString("desc");

                                // An entry is kept if either icon or desc is non-empty; an entry
                                // with neither is dropped.
                                if (!TextUtils.isEmpty(pair.second) || !TextUtils.isEmpty(pair.first))
                                    rechargeRewards.add(pair);
                            }
                            // Unlike the check-in block, this step sits inside the try, so a
                            // failure on any entry leaves history unset even though earlier pairs
                            // were already added to rechargeRewards.
                            if (rechargeRewards.size() > 0)
                                taskInfo.history = rechargeRewards;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // An error outside the sections, such as invalid JSON or a non-numeric TagCode, sets
            // rc to -1; fields set earlier in the run keep their values.
            rc = -1;
        }

        return rc;
    }
}
