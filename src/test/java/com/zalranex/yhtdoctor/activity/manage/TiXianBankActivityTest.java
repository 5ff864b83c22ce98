/*
 * Walks the whole withdrawal path. choose goes from the manage tab to the balance screen, its
 * right button, TixiaActivity, and then the bank or aipay row. The input screen's right button
 * leads to TiXianBankActivity; amountScreen waits for its balance, and withdraw types amount and
 * password and returns the toast. Accepted withdrawals are checked in the backend's withdrawals
 * and accounts tables. The refusal test ends by requiring balance 500 and no withdrawal rows.
 */
package com.zalranex.yhtdoctor.activity.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalranex.yhtdoctor.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Withdrawals: to a bank card and to Alipay from the balance screen's "提现", and their refusals. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiXianBankActivityTest extends ManageRowTest {

    /** The balance screen's 提现 -> the choice screen; tapping row gives the input screen. */
    private Intent choose(int row) {
        AccountBalanceActivity balance = open(AccountBalanceActivity.class, fromManage("1", R.id.balbnce_btn));
        TixiaActivity choice = open(TixiaActivity.class, next(balance, balance.findViewById(R.id.right_button)));
        // Returns the Intent the row started rather than a screen, so the caller opens it as the
        // input activity it expects.
        return next(choice, choice.findViewById(row));
    }

    /** The amount screen after its balance came. */
    private TiXianBankActivity amountScreen(Intent i) {
        TiXianBankActivity a = open(TiXianBankActivity.class, i);
        TextView total = a.findViewById(R.id.total_money);
        // total_money fills only when the balance arrives, and withdrawals are checked against
        // that total, so the amount screen is handed over only after it fills.
        await(() -> total.getText().length() > 0);
        return a;
    }

    private String withdraw(TiXianBankActivity a, String money, String pwd) {
        // Cleared so the wait only sees the answer to this attempt.
        ShadowToast.reset();
        type(a, R.id.money, money);
        type(a, R.id.pwd, pwd);
        a.findViewById(R.id.btn).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void toBankCardShowsInBalanceAndBill() {
        TiXianInputBankActivity input = open(TiXianInputBankActivity.class, choose(R.id.bank));
        type(input, R.id.bank_num, "6222020000001234");
        type(input, R.id.bank_name, "王医生");
        type(input, R.id.bank, "工商银行");
        TiXianBankActivity a = amountScreen(next(input, input.findViewById(R.id.right_button)));
        assertTrue(screen(a).contains("工商银行\n6222020000001234\n当前余额：  ￥500"));

        assertEquals("提现申请已提交", withdraw(a, "100", "888888"));
        JsonObject w = row("withdrawals", "uid", "1");
        // The amount typed as "100" is stored as "100.00", next to the bank, card number and
        // holder typed on the input screen.
        assertEquals("[工商银行, 6222020000001234, 王医生, 100.00]", "[" + w.get("bankname").getAsString() + ", " + w.get("banknumber").getAsString()
                + ", " + w.get("username").getAsString() + ", " + w.get("money").getAsString() + "]");

        Intent i = fromManage("1", R.id.balbnce_btn);
        // fromManage builds a new manage tab, which now shows 500 − 100 = ￥400.
        assertTrue(texts(tab).contains("￥400"));
        AccountBalanceActivity balance = open(AccountBalanceActivity.class, i);
        ListView list = balance.findViewById(R.id.listview);
        // Four bills now: the three incomes of this month plus the withdrawal.
        await(() -> list.getCount() == 4);
        assertTrue(screen(balance).contains("￥400\n本月账单\n星期"));
        assertTrue(screen(balance).contains("-100.00\n提现"));
    }

    @Test
    public void toAlipay() {
        TiXianInputAipayActivity input = open(TiXianInputAipayActivity.class, choose(R.id.aipay));
        type(input, R.id.person_num, "wang@example.com");
        type(input, R.id.person_name, "王医生");
        Intent i = next(input, input.findViewById(R.id.right_button));
        // The Alipay input leads to the same amount screen as the bank input.
        assertEquals(TiXianBankActivity.class.getName(), i.getComponent().getClassName());
        TiXianBankActivity a = amountScreen(i);
        assertTrue(screen(a).contains("支付宝\nwang@example.com"));
        assertEquals("提现申请已提交", withdraw(a, "50", "888888"));
        JsonObject w = row("withdrawals", "uid", "1");
        assertEquals("支付宝 wang@example.com 王医生", w.get("bankname").getAsString() + " " + w.get("banknumber").getAsString() + " " + w.get("username").getAsString());
        // 500 − 50 leaves a balance of 450.
        assertEquals(450, row("accounts", "uid", "1").get("balance").getAsInt());

        System.setProperty("backend.base", "http://127.0.0.1:1"); // no network: no balance comes
        TiXianBankActivity offline = open(TiXianBankActivity.class, i);
        type(offline, R.id.money, "50");
        type(offline, R.id.pwd, "888888");
        offline.findViewById(R.id.btn).performClick(); // no crash for the missing balance
    }

    @Test
    public void refusals() {
        TiXianInputBankActivity input = open(TiXianInputBankActivity.class, choose(R.id.bank));
        // Each step is {view id as a string, value to type, toast expected while that field is
        // still empty}; the ids are strings so that all three fit one String array.
        String[][] steps = {{"" + R.id.bank_num, "6222020000001234", "请输入银行卡账号"}, {"" + R.id.bank_name, "王医生", "请输入银行卡姓名"},
                {"" + R.id.bank, "工商银行", "请输入银行卡开户行"}};
        for (String[] s : steps) {
            // With a field still empty, the right button starts nothing and names that field.
            // Filling one field per pass means the fields are checked in the order bank_num,
            // bank_name, bank.
            assertNull(next(input, input.findViewById(R.id.right_button)));
            assertEquals(s[2], ShadowToast.getTextOfLatestToast());
            type(input, Integer.parseInt(s[0]), s[1]);
        }
        TiXianBankActivity a = amountScreen(next(input, input.findViewById(R.id.right_button)));
        type(a, R.id.money, "501");
        a.findViewById(R.id.btn).performClick();
        // Read right after the click with no wait. The missing password is reported even though
        // 501 exceeds the 500 balance, so that check comes before the amount check.
        assertEquals("请输入提现密码", ShadowToast.getTextOfLatestToast());
        assertEquals("提现金额不能大于总金额", withdraw(a, "501", "888888"));
        // An amount beyond the int range gets the same refusal as 501.
        assertEquals("提现金额不能大于总金额", withdraw(a, "10000000000", "888888"));
        // A valid amount with the wrong password is refused.
        assertEquals("提现密码错误", withdraw(a, "100", "123456"));
        assertEquals(500, row("accounts", "uid", "1").get("balance").getAsInt());
        assertTrue(backend.table("withdrawals").isEmpty());
    }
}
