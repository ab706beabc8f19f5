/*
 * Runs the farm-tending task from the user's side against a scripted server and checks the
 * requests it sends: per-plot actions using the chosen seed and fish, buying seeds and selling
 * crops when seeds run out, and stopping after a single sale when no coins are left.
 */
package com.melvaza.qqfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class FarmTaskTest extends AppTestBase {
    /**
     * A success answer with 2 exp, appended to several scripted actions.
     */
    static final String EXP = " {\"exp\":2,\"direction\":\"\"}";

    @Test
    public void tendingSendsWhatEachPlotCallsForWithTheChosenSeedAndFish() throws Exception {
        // Per the asserts below, plot 0 is harvested, scarified and replanted, plot 1 is scarified
        // and replanted, plot 2 is only planted, plot 3 gets two weedings, a spraying and a
        // watering, and plot 4 gets nothing.
        start(CHECK, LOGIN_OK, SEEDS, FISH,
                "cgi_farm_index.run {" + USER + ",\"farmlandStatus\":[{\"a\":2,\"b\":6},{\"a\":2,\"b\":7},{\"a\":0},"
                        + "{\"a\":4,\"b\":3,\"f\":2,\"g\":1,\"h\":0},{\"a\":4,\"b\":3,\"h\":1}]}",
                "cgi_farm_login_home {\"number\":1}",
                "cgi_farm_plant.harvest" + EXP, "cgi_farm_plant.scarify" + EXP, "cgi_farm_plant.planting" + EXP,
                "cgi_farm_opt.clearWeed" + EXP, "cgi_farm_opt.spraying" + EXP, "cgi_farm_opt.water" + EXP,
                "cgi_fish_index {\"fish\":[{\"i\":0,\"l\":0,\"o\":0},{\"i\":1,\"l\":0,\"o\":0},{\"i\":2,\"l\":0,\"o\":0},{\"i\":3,\"l\":0,\"o\":0}]}",
                "cgi_fish_plant" + EXP);
        // Index 1 picks seed cId 4 and fish fid 3; the fish list holds only fids 1 and 3, as
        // LoginTest shows.
        login();
        ((Spinner) main.findViewById(R.id.seedList)).setSelection(1);
        ((Spinner) main.findViewById(R.id.fishList)).setSelection(1);
        tapAndWait(R.id.btnPlantMyFarm);

        assertTrue(log().contains("我的农场处理完毕..."));
        assertEquals(Arrays.asList("0"), sent("cgi_farm_plant.harvest", "place"));
        assertEquals(Arrays.asList("0", "1"), sent("cgi_farm_plant.scarify", "place"));
        assertEquals(Arrays.asList("0", "1", "2"), sent("cgi_farm_plant.planting", "place"));
        // All three plantings use the selected seed rather than the first one in the list.
        assertEquals(Collections.nCopies(3, "4"), sent("cgi_farm_plant.planting", "cId"));
        assertEquals(Arrays.asList("3", "3"), sent("cgi_farm_opt.clearWeed", "place"));
        assertEquals(Arrays.asList("3"), sent("cgi_farm_opt.spraying", "place"));
        assertEquals(Arrays.asList("3"), sent("cgi_farm_opt.water", "place"));
        assertEquals(Arrays.asList("3"), sent("cgi_fish_plant", "fid"));
        // The seed choice lands in preferences named after MainActivity, the file an activity's
        // getPreferences uses.
        assertEquals("4", main.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("cId", ""));
    }

    @Test
    public void outOfSeedsBuysThenSellsTheUnlockedCropsAndThePondIsFilledToFive() throws Exception {
        // On each plot the first planting is refused for lack of seeds and the next one succeeds
        // after a purchase; the second purchase runs out of coins and leads to a sale.
        start(CHECK, LOGIN_OK, SEEDS, FISH,
                "cgi_farm_index.run {" + USER + ",\"farmlandStatus\":[{\"a\":0},{\"a\":0}]}",
                "cgi_farm_login_home {\"number\":1}",
                "cgi_farm_plant.planting {\"direction\":\"没有足够的种子啦！\"}",
                "cgi_farm_plant.planting" + EXP,
                "cgi_farm_plant.planting {\"direction\":\"没有足够的种子啦！\"}",
                "cgi_farm_plant.planting" + EXP,
                "cgi_farm_buyseed.buySeed {\"direction\":\"\",\"cName\":\"白萝卜\"}",
                "cgi_farm_buyseed.buySeed {\"direction\":\"金币不足\"}",
                "cgi_farm_getusercrop {\"crop\":[{\"cId\":2,\"isLock\":0},{\"cId\":4,\"isLock\":1},{\"cId\":6,\"isLock\":0}]}",
                "cgi_farm_saleall.saleAll {\"money\":120}",
                "cgi_fish_index {\"fish\":[{\"i\":0,\"l\":0,\"o\":0},{\"i\":1,\"l\":0,\"o\":0}]}",
                "cgi_fish_plant {\"direction\":\"对不起，您没有这个鱼苗。\"}",
                "cgi_fish_plant" + EXP,
                "cgi_fish_buy {\"direction\":\"\",\"name\":\"鲫鱼\"}");
        login();
        tapAndWait(R.id.btnPlantMyFarm);

        // Each plot is tried twice, the retry following a purchase, so the places come out as 0,
        // 0, 1, 1.
        assertEquals(Arrays.asList("0", "0", "1", "1"), sent("cgi_farm_plant.planting", "place"));
        // With no selection made, purchases use the first seed in the list, cId 2.
        assertEquals(Arrays.asList("2", "2"), sent("cgi_farm_buyseed.buySeed", "cId"));
        assertEquals(Arrays.asList("8", "8"), sent("cgi_farm_buyseed.buySeed", "number"));
        // Only crops with isLock 0 are sold together, cIds 2 and 6, while cId 4 is kept.
        assertEquals(Arrays.asList("2,6"), sent("cgi_farm_saleall.saleAll", "cIds"));
        assertTrue(log().contains("出售成功，得到金币：120"));
        // All four stocking requests use fid 1, the first fish in the list, and the single
        // purchase asks for 5.
        assertEquals(Arrays.asList("1", "1", "1", "1"), sent("cgi_fish_plant", "fid"));
        assertEquals(Arrays.asList("5"), sent("cgi_fish_buy", "num"));
        assertTrue(log().contains("我的农场处理完毕..."));
    }

    @Test
    public void outOfSeedsAndCoinsWithNothingToSellStopsAfterOneSale() throws Exception {
        // One empty plot, with seeds and coins both gone and only a locked crop to sell.
        start(CHECK, LOGIN_OK, SEEDS, FISH,
                "cgi_farm_index.run {" + USER + ",\"farmlandStatus\":[{\"a\":0}]}",
                "cgi_farm_login_home {\"number\":1}",
                "cgi_farm_plant.planting {\"direction\":\"没有足够的种子啦！\"}",
                "cgi_farm_buyseed.buySeed {\"direction\":\"金币不足\"}",
                "cgi_farm_getusercrop {\"crop\":[{\"cId\":4,\"isLock\":1}]}",
                "cgi_farm_saleall.saleAll {\"money\":0}");
        login();
        tapAndWait(R.id.btnPlantMyFarm);

        // Planting is not retried and the sale runs once, so the run ends rather than cycling
        // between buying and selling.
        assertEquals(1, sent("cgi_farm_plant.planting").size());
        assertEquals(1, sent("cgi_farm_saleall.saleAll").size());
        // The log ends with the coin-shortage answer.
        assertTrue(log().endsWith(":金币不足\n"));
    }
}
