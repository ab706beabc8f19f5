/*
 * Runs a farm pass and then two friend visits against a scripted server, checking that the visit
 * weeds, sprays, steals, fights beasts and picks up drops only where the visited farm allows, and
 * that the friend list is fetched a single time.
 */
package com.melvaza.qqfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class FriendVisitTaskTest extends AppTestBase {
    /**
     * The plot state where stealing is expected; it is stolen from as plot 0 of the first visit.
     */
    static final String RIPE = "{\"a\":2,\"b\":6,\"l\":10,\"m\":18,\"n\":{},\"f\":1,\"g\":1}";

    @Test
    public void visitWeedsSpraysStealsAndFightsAsTheFarmAndTheSettingsSay() throws Exception {
        // The pond answer makes the farm pass skip fish; the status filter lists both friends, but
        // the asserts show only 22222 is visited.
        start(CHECK, LOGIN_OK, SEEDS, FISH,
                "cgi_farm_index.run {" + USER + ",\"farmlandStatus\":[]}",
                "cgi_farm_login_home {\"number\":1}",
                "cgi_fish_index {\"direction\":\"池塘未开通\"}",
                "cgi_farm_getFriendList [{\"uin\":\"22222\",\"uId\":\"2002\",\"userName\":\"邻居\"},"
                        + "{\"uin\":\"33333\",\"uId\":\"3003\",\"userName\":\"路人\"}]",
                "cgi_farm_getstatus_filter {\"status\":{\"22222\":{\"1\":1},\"33333\":{\"5\":1}}}",
                // first visit: a hungry dog; plot 1 we stole from already, plot 2 has nothing left, plot 3 has no steal info
                "cgi_farm_index.run {\"farmlandStatus\":[" + RIPE + ",{\"a\":2,\"b\":6,\"l\":10,\"m\":18,\"n\":{\"1001\":1},\"f\":0,\"g\":0},"
                        + "{\"a\":2,\"b\":6,\"l\":10,\"m\":10,\"n\":{},\"f\":0,\"g\":0},{\"a\":2,\"b\":6,\"l\":10,\"m\":18,\"f\":0,\"g\":0}],"
                        + "\"dog\":{\"isHungry\":1},"
                        + "\"beast\":{\"info\":[{\"id\":1,\"blood\":50,\"fid\":\"44444\",\"attack\":[{\"fid\":\"55555\"}]},"
                        + "{\"id\":2,\"blood\":0,\"fid\":\"44444\",\"attack\":[]},"
                        + "{\"id\":3,\"blood\":9,\"fid\":\"44444\",\"attack\":[{\"fid\":\"12345\"}]}]}}",
                // second visit: a fed dog, and weeding that gives no exp
                "cgi_farm_index.run {\"farmlandStatus\":[" + RIPE + "," + RIPE + "],\"dog\":{\"isHungry\":0}}",
                "cgi_farm_opt.clearWeed {\"exp\":2}",
                "cgi_farm_opt.clearWeed {\"exp\":0}",
                "cgi_farm_opt.spraying {\"exp\":2}",
                "cgi_farm_steal_v2.scrounge {}",
                "cgi_farm_attack_beast {\"addmoral\":2,\"drop\":[{\"id\":9,\"time\":1600000100}]}",
                "cgi_farm_pickup_crystal {\"code\":1}");
        login();
        tapAndWait(R.id.btnPlantMyFarm);
        tapAndWait(R.id.btnVisitFriends);

        assertTrue(log().contains("访问好友完毕..."));
        // The first index request is the user's own farm, which has no uinX; the visit then opens
        // only friend 22222.
        assertEquals(Arrays.asList(null, "22222"), sent("cgi_farm_index.run", "uinX"));
        assertEquals(Arrays.asList("0"), sent("cgi_farm_opt.clearWeed", "place"));
        assertEquals(Arrays.asList("0"), sent("cgi_farm_opt.spraying", "place"));
        // Plots 1 and 2 are skipped, and plot 3, which lacks steal info, is still stolen from, all
        // in a single request.
        assertEquals(Arrays.asList("0,3"), sent("cgi_farm_steal_v2.scrounge", "place"));
        // Only beast 1 is attacked: beast 2 has no blood left, and beast 3 lists an attack by
        // 12345, the user's own uinLogin.
        assertEquals(Arrays.asList("1"), sent("cgi_farm_attack_beast", "slotid"));
        // The drop id from the attack answer is picked up.
        assertEquals(Arrays.asList("9"), sent("cgi_farm_pickup_crystal", "id"));

        // The second visit finds a fed dog and a weeding answer with 0 exp.
        tapAndWait(R.id.btnVisitFriends);
        assertEquals(Arrays.asList("0", "0"), sent("cgi_farm_opt.clearWeed", "place"));
        // A weeding answer with no exp is logged and no further weeding follows.
        assertTrue(log().contains("除草无经验，所以不浪费流量除草了..."));
        assertTrue(log().contains("好友有狗粮，不偷了..."));
        // No new steal request was sent.
        assertEquals(1, sent("cgi_farm_steal_v2.scrounge").size());
        // The friend list was fetched once across both visits.
        assertEquals(1, sent("cgi_farm_getFriendList").size());
    }
}
