/*
 * Checks the hashing and signing helpers against fixed values, then checks how
 * QzoneFarmApi.handleResult scores each kind of server answer and what it logs for each.
 */
package com.melvaza.qqfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvaza.qqfarm.api.QzoneFarmApi;
import com.melvaza.util.HashUtil;
import com.melvaza.util.Signer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends AppTestBase {

    @Test
    public void signAndGtkValues() {
        assertEquals(787867810, HashUtil.djb2Hash("@k8Jq2ZsW1x"));
        // Null and empty input both hash to 0.
        assertEquals(0, HashUtil.djb2Hash(null));
        assertEquals(0, HashUtil.djb2Hash(""));
        // the salt is cut at the time's last digit
        assertEquals("13a1c537e09951c296e98c83b476c175", Signer.farmKey(1234));
        // A negative time gives no key at all.
        assertNull(Signer.farmKey(-3));
        // the code is upper-cased; a salt of other than eight bytes counts as that many zero bytes
        assertEquals("EC05C47370E85130D2E065E68FC07171",
                Signer.buildSign("secret", "!abc", "\\x00\\x00\\x00\\x00\\x00\\x00\\x30\\x39"));
        assertEquals("CE881535AD3DEF142BD8C3B28E017C2F", Signer.buildSign("secret", "!abc", "\\x30\\x39"));
    }

    @Test
    public void handleResultLogsEachKindOfAnswer() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QzoneFarmApi client = AppState.getClient();
        // A null answer counts as a network failure: the result is false and the retry message is
        // logged.
        assertFalse(client.handleResult(null));
        // An answer carrying exp is a success even at 0, logging exp and money when present; a
        // direction or errorContent is a failure logged as its own text, and any other answer is
        // logged as its raw JSON.
        assertTrue(client.handleResult(new JSONObject("{\"exp\":5,\"money\":3}")));
        assertTrue(client.handleResult(new JSONObject("{\"exp\":0}")));
        assertFalse(client.handleResult(new JSONObject("{\"direction\":\"没有足够的种子啦！\"}")));
        assertFalse(client.handleResult(new JSONObject("{\"errorContent\":\"系统繁忙\"}")));
        assertFalse(client.handleResult(new JSONObject("{\"code\":7}")));
        idle();
        // lines[0] is not checked; the six answers are the next six lines, each ending in ':' and
        // its text, so any prefix before the colon passes.
        String[] lines = log().split("\n");
        String[] expected = {"网络连接错误，请重试...", "成功...经验+5，金币+3", "成功...经验+0", "没有足够的种子啦！", "系统繁忙", "{\"code\":7}"};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(lines[i + 1].endsWith(":" + expected[i]));
        }
    }
}
