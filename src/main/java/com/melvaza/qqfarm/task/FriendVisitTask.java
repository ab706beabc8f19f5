/*
 * Runs one automated pass over the user's friends' farms on an AsyncTask background thread and
 * reports progress on the UI thread. visitFriends reads the user's own ids, takes the friend list
 * from the api object or fetches it, then asks for a status filter over all friends. For each
 * friend the filter lists, it loads that farm, steals from eligible plots, weeds and sprays,
 * fights beasts and picks up drops. Every step reports through log, which passes through
 * publishProgress to onProgressUpdate, and onPostExecute re-enables the two buttons. The api
 * object carries state between runs: the cached friend list, the status info, the visit counter,
 * and the helpFriends, stopWithoutExp and avoidFedDogs switches.
 */
package com.melvaza.qqfarm.task;

import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvaza.qqfarm.MainActivity;
import com.melvaza.qqfarm.R;
import com.melvaza.qqfarm.api.QzoneFarmApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 访问好友自动操作
 */
public final class FriendVisitTask extends AsyncTask {
    // 设置日期格式
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Log view that onProgressUpdate appends to. Like the other views, it is looked up once in the
     * constructor.
     */
    private TextView text;
    /**
     * Both buttons are re-enabled in onPostExecute, whatever the pass returned.
     */
    private Button plant;
    private Button visit;
    ScrollView scrollView;
    private MainActivity activity;
    /**
     * Set to false when a weeding reply reports zero exp, and set back to true when one reports
     * more. Each task starts true, so a new task tries weeding again.
     */
    private boolean canWeedForExp;
    private boolean canKillPestForExp;

    /**
     * Must be given the activity whose layout holds txtLog, btnPlantMyFarm, btnVisitFriends and
     * ScrollView01, since the casts assume those view types.
     */
    public FriendVisitTask(MainActivity activity) {
        text = (TextView) activity.findViewById(R.id.txtLog);
        plant = (Button) activity.findViewById(R.id.btnPlantMyFarm);
        visit = (Button) activity.findViewById(R.id.btnVisitFriends);
        scrollView = (ScrollView) activity.findViewById(R.id.ScrollView01);
        this.activity = activity;
        canWeedForExp = true;
        canKillPestForExp = true;
    }

    /**
     * Returns "ok" when the pass completes, "err" when the friend list fails, "1" when no friend
     * can be acted on, and null on a network failure, an unusable farm reply or any exception.
     * Only params[0] is used.
     */
    private String visitFriends(QzoneFarmApi... params) {

        try {
            QzoneFarmApi api = params[0];
            api.setActivity(activity);
            // 首先得到自己的uId

            JSONObject info = api.getFarmInfo();

            // Both own ids are sent with every later request. getJSONObject and getString throw if
            // "user" or a field is missing, which ends the pass in the outer catch.
            String myUid = info.getJSONObject("user").getString("uId");
            String myUin = info.getJSONObject("user").getString("uinLogin");

            StringBuffer uids = new StringBuffer();
            StringBuffer uins = new StringBuffer();
            JSONArray friends;
            // This resumes a pass after a validation code was entered. It needs the message, the
            // cached friends and the stored status all present, and it reuses the cached friends
            // without fetching.
            if (api.getValidateMsg() != null && api.getFriends() != null && api.getStatus() != null) {// 有验证码
                log("已输入验证码，接着访问...");
                friends = api.getFriends();
            } else {
                // The fetched list is stored on the api object, so later passes skip the request
                // until it is cleared there.
                if (api.getFriends() == null) {// 还没有好友
                    log("开始获取好友列表...");
                    String friendListContent = api.getFriendList(myUid, myUin);
                    if (friendListContent == null) {
                        log("网络连接错误...");
                        return "err";
                    }
                    // The text is checked for an error marker before parsing, because a JSONArray
                    // cannot be parsed from an error reply.
                    if (friendListContent.contains("errorContent")) {
                        log("出现错误：" + friendListContent);
                        return "err";
                    }
                    JSONArray jsonFriends = new JSONArray(friendListContent);
                    api.setFriends(jsonFriends);
                    friends = jsonFriends;
                } else {
                    friends = api.getFriends();
                }
            }
            int count = friends.length();
            log("获取好友列表完毕...共" + count + "个好友");
            Map<String, JSONObject> friendsMap = new HashMap<String, JSONObject>();

            // The map is keyed by uin because the status keys are matched against it. Both id
            // strings keep a trailing comma; friends with uId 11 and 12 give "11,12,".
            for (int i = 0; i < count; i++) {
                friendsMap.put(friends.getJSONObject(i).getString("uin"), friends.getJSONObject(i));
                uids.append(friends.getJSONObject(i).getString("uId")+",");
                uins.append(friends.getJSONObject(i).getString("uin")+",");
            }
            // A single request sends every friend's ids, and only friends with keys in the reply's
            // "status" object are visited.
            JSONObject statusEntity = api.getStatusFilter(myUid, myUin, uids.toString(), uins.toString());
            if(statusEntity==null){
                log("网络连接错误，请重试...");
                return null;
            }
            JSONObject status;

            log("过滤完毕...开始行动...");

            try {
                status = statusEntity.getJSONObject("status");
                // An empty status object, or a reply without one (caught below), ends the pass
                // with "1" before any farm is loaded.
                if (!status.keys().hasNext()) {
                    log("没有好友可以操作...");
                    return "1";
                }
                // Stored so the validation-code resume path above finds getStatus non-null.
                api.setStatusInfo(status);
            } catch (Exception ex) {
                ex.printStackTrace();
                log("没有好友可以操作...");
                return "1";
            }
            // visitCount counts the friends actually visited in this pass. It is zeroed at the
            // start and again when the pass finishes normally.
            api.setVisitCount(0);
            // Keys come in the order org.json yields them, so the order of friends is not fixed.
            for (Iterator iter = status.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                System.out.println(status.opt(key));
                // An entry is skipped when its value equals "" or when it is an object holding
                // only the key "5" with value 1. A value that is neither "" nor an object makes
                // optJSONObject return null, and the exception ends the pass.
                if(!"".equals(status.opt(key)) && !(status.optJSONObject(key).optInt("5") == 1 && status.optJSONObject(key).length() == 1)){
                    // The counter goes up before the farm request, so it also counts friends whose
                    // request then times out or fails.
                    api.setVisitCount(api.getVisitCount() +1);
                    JSONObject friend = friendsMap.get(key);
                    String nickName = friend.getString("userName");
                    String friendUid = friend.getString("uId");
                    String friendUin = friend.getString("uin");
                    log("开始访问好友：" + nickName +  "<" + friendUin + ">");
                    JSONObject result = api.getFarmIndex(myUid, myUin, friendUin, friendUid);

                    // A null farm reply ends the whole pass at once. The counter is not reset on
                    // this path.
                    if(result==null)
                        return null;
                    if (result.has("direction"))
                        log("" + result.get("direction") );
                    if (result.has("errorContent"))
                        log("" + result.get("errorContent"));
                    // Only a timeout skips to the next friend. Any other reply without
                    // "farmlandStatus" ends the pass.
                    if (result.has("errorType") && result.getString("errorType").endsWith("timeOut")) {
                        log("超时。。。下一个...");
                        continue;
                    }
                    if (!result.has("farmlandStatus")) {
                        log(result+ "，出现错误，请重新访问好友...");
                        return null;
                    }
                    JSONArray farmlandStatus;
                    // The dog counts as hungry when "isHungry" is 1 and also when "dog" is missing
                    // or unreadable, so a farm without a dog is treated like one with a hungry
                    // dog.
                    boolean hungry = false;
                    try {
                        farmlandStatus = result.getJSONArray("farmlandStatus");
                        try {
                            JSONObject dog = result.getJSONObject("dog");
                            if (dog.getInt("isHungry") == 1) {
                                hungry = true;
                            }
                        } catch (Exception e) {
                            hungry = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    int cropsLength = farmlandStatus.length();
                    StringBuffer sb = new StringBuffer();
                    // The plot index j is the plot id sent in the weeding, spraying and stealing
                    // requests.
                    for (int j = 0; j < cropsLength; j++) {
                        JSONObject ldstatus = farmlandStatus.getJSONObject(j);
                        if (ldstatus.getInt("a") != 0) {
                            // 有种子
                            // 首先是偷1熟的
                            if (ldstatus.getInt("b") == 6) {
                                JSONObject scroungeInfo;
                                Object object = ldstatus.opt("n");
                                if (object instanceof JSONObject) {
                                    scroungeInfo = (JSONObject) object;
                                } else {
                                    scroungeInfo = null;
                                }
                                // A plot is eligible only when "m" is above "l". For example, with
                                // l=5, m=8 is eligible and m=5 is not.
                                int stealFloor = ldstatus.getInt("l");
                                int left = ldstatus.getInt("m");
                                if (left > stealFloor) {// 有得偷
                                    boolean flag = true;
                                    try {
                                        // org.json get throws when our uId has no entry in "n", and
                                        // the call fails when "n" is no object; the catch counts
                                        // either as not yet stolen; an existing entry means we
                                        // already stole from this plot.
                                        Object scroungeOne = scroungeInfo.get(myUid);
                                        if (scroungeOne == null) {
                                            flag = true;
                                        } else {
                                            flag = false;
                                        }
                                    } catch (Exception e) {
                                        flag = true;
                                    }
                                    if (flag) {
                                        // Indices build up with a trailing comma, such as "0,3,",
                                        // for the single stealing request sent after the plot
                                        // loop.
                                        sb.append(j+",");
                                    }
                                }
                            }
                            int weeds = ldstatus.getInt("f");
                            // Once a weeding reply reports zero exp, weeding stops for the rest of
                            // this task, but only while stopWithoutExp is set. The requests
                            // themselves run only while helpFriends is set, one per unit of "f".
                            if (api.stopWithoutExp && !canWeedForExp) {
                                log("除草无经验，所以不浪费流量除草了...");
                            } else {
                                while (api.helpFriends && weeds > 0) {
                                    --weeds;
                                    log("在第" + j + " 块地。开始除草...");
                                    JSONObject weedResult = api.clearWeed(myUid, myUin, friendUin, friendUid, j+"");
                                    // exp is read only when handleResult accepts the reply. A
                                    // reply without "exp" then throws and ends the pass.
                                    if(weedResult!=null && api.handleResult(weedResult)){
                                        canWeedForExp = weedResult.getInt("exp") > 0;
                                    }
                                }
                            }
                            int bug = ldstatus.getInt("g");
                            // Mirrors the weeding block with canKillPestForExp, sending one spray
                            // request per unit of "g".
                            if (api.stopWithoutExp && !canKillPestForExp) {
                                log("杀虫无经验，所以不浪费流量杀虫了...");
                            } else {
                                while (api.helpFriends && bug > 0) {
                                    --bug;
                                    log("在第" + j + "快地。开始杀虫...");
                                    JSONObject sprayResult = api.sprayFarm(myUid, myUin, friendUin, friendUid, j+"");
                                    if(sprayResult!=null && api.handleResult(sprayResult)){
                                        canKillPestForExp = sprayResult.getInt("exp") > 0;
                                    }
                                }
                            }
                        }
                    }
                    // Stealing is skipped only when avoidFedDogs is on and the dog is not hungry.
                    // Example: avoidFedDogs true and hungry false skips; avoidFedDogs false, or a
                    // hungry or missing dog, steals.
                    if(api.avoidFedDogs && !hungry){
                        log("好友有狗粮，不偷了...");
                    }else {
                        // The log shows the list with its trailing comma, which is removed just
                        // before sending; "0,3," goes out as "0,3".
                        if (sb.length() > 0) {
                            log("开始一键摘取..." + sb);
                            sb.deleteCharAt(sb.length() - 1);
                            api.scrounge(myUid, myUin, friendUin, friendUid, sb.toString());
                            log("一键摘取偷窃完毕...");
                        }
                    }
                    if(result.has("beast")){
                        JSONObject beast = result.getJSONObject("beast");
                        if(beast.has("info")){
                            // 有怪兽
                            JSONArray beastInfo = beast.getJSONArray("info");
                            int beastCount = beastInfo.length();
                            for(int m=0; m<beastCount; m++){
                                JSONObject tmpBeast = beastInfo.getJSONObject(m);
                                // Only beasts with blood above zero are considered. A live beast
                                // without an "attack" array throws here and ends the pass.
                                if(tmpBeast.has("blood") && tmpBeast.getInt("blood") > 0){
                                    JSONArray attacks = tmpBeast.getJSONArray("attack");
                                    int jj = 0;
                                    boolean unSafe = false;
                                    for(; jj < attacks.length(); jj++){
                                        JSONObject attack = attacks.getJSONObject(jj);
                                        if (!attack.has("fid"))
                                            continue;
                                        // fid is turned into a string by concatenation, so numeric
                                        // and string fids both compare with myUin.
                                        String fid = attack.get("fid") + "";
                                        if (fid.equals(myUin)) {
                                            //不安全， 不打
                                            unSafe = true;
                                            break;
                                        }
                                    }
                                    // A beast is attacked only when no entry in its attack list
                                    // has an fid equal to the user's uin.
                                    if(!unSafe){
                                        //安全，打怪
                                        log("开始肉搏怪兽：" + tmpBeast.opt("id"));
                                        // The beast's own "fid" is required, because get throws if
                                        // it is missing. The reply is used without a null check.
                                        JSONObject rsp = api.attackBeast(myUid, myUin, friendUin, friendUid, tmpBeast.optInt("id"), tmpBeast.get("fid") + "");
                                        // The "addmoral" key marks a successful attack. Only then
                                        // are the reply's drops picked up; otherwise the reply's
                                        // "direction" is logged if present.
                                        if(rsp.has("addmoral")){
                                            log("肉搏成功：人品+" + rsp.get("addmoral") + "");
                                            //成功，判断是否有药水啥的
                                            if(rsp.has("drop")){
                                                log("掉落东西了..");
                                                log("开始拣...");
                                                JSONArray drops = rsp.getJSONArray("drop");
                                                for(int k = 0; k < drops.length(); k++){
                                                    JSONObject crystal = drops.getJSONObject(k);
                                                    if(crystal.has("id")){
                                                        // The drop's index k in the array is sent along with
                                                        // its id and time, so each drop is requested at its
                                                        // own position.
                                                        JSONObject pickRsp = api.pickupCrystal(myUid, myUin, friendUin, friendUid, crystal.getInt("id"), k, crystal.getLong("time"));
                                                        if(pickRsp.has("code")){
                                                            int code = pickRsp.getInt("code");
                                                            // Code 1 is logged as success, and any other reply
                                                            // is logged in full.
                                                            if(code==1){
                                                                log("拾取" + crystal.getInt("id") +"成功！");
                                                            }else{
                                                                log(pickRsp);
                                                            }
                                                        }else{
                                                            log(pickRsp);
                                                        }
                                                    }
                                                }
                                            }
                                        }else{
                                            if(rsp.has("direction")){
                                                log(rsp.get("direction"));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Drops already lying on the beast entry are picked up whether or not any
                        // beast was attacked.
                        if(beast.has("drop")){
                            //有掉落东西
                            JSONArray drops = beast.getJSONArray("drop");
                            if(drops.length() > 0){
                                log("发现有可拾取的东西...");
                            }
                            for(int k = 0; k < drops.length(); k++){
                                JSONObject crystal = drops.getJSONObject(k);
                                if(crystal.has("id")){
                                    JSONObject pickRsp = api.pickupCrystal(myUid, myUin, friendUin, friendUid, crystal.getInt("id"), k, crystal.getLong("time"));
                                    if(pickRsp.has("code")){
                                        int code = pickRsp.getInt("code");
                                        if(code==1){
                                            log("拾取" + crystal.getInt("id") +"成功！");
                                        }else{
                                            log(pickRsp);
                                        }
                                    }else{
                                        log(pickRsp);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            log("访问好友完毕...");
            // The counter is reset only here, on normal completion, and at the start of the loop.
            api.setVisitCount(0);
        } catch (Exception e) {
            e.printStackTrace();
            log("出现错误，..." + e.getMessage());
            com.umeng.b.e.a(activity, "myfarme1rr", e.getMessage() + "," + e.getStackTrace()[0].toString());
            return null;
        }
        return "ok";
    }

    /**
     * Each line gets an HH:mm:ss prefix and a newline, such as "14:03:09:message". publishProgress
     * hands it to onProgressUpdate on the UI thread.
     */
    private void log(Object message) {
        publishProgress(new String[]{dateFormat.format(new Date()) + ":" + message + "\n"});
    }

    /**
     * The first argument must be a QzoneFarmApi, or the cast throws before the pass starts.
     */
    @Override
    protected final Object doInBackground(Object... params) {
        return visitFriends((QzoneFarmApi) params[0]);

    }

    /**
     * The buttons are re-enabled for every result, including null.
     */
    @Override
    protected final void onPostExecute(Object result) {
        String rt = (String) result;
        plant.setEnabled(true);
        visit.setEnabled(true);
        if ("code".equals(rt)) {
        } else if ("err".equals(rt)) {
        }
    }

    /**
     * Runs on the UI thread and appends the single line that log built.
     */
    @Override
    protected final void onProgressUpdate(Object... values) {
        String[] message = (String[]) values;
        text.append("" + message[0]);
        // LogScroller is posted with this task rather than run directly, so it runs after this
        // append in the UI queue.
        scrollView.post(new LogScroller(this));
    }
}
