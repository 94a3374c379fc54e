package com.quaveno.lzl.mgoldenbird;

import android.support.v7.widget.RecyclerView;

import com.quaveno.lzl.mgoldenbird.ui.activity.MainActivity;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AccountTest extends AppTestBase {
    @Test
    public void loginOpensStoreTab() {
        MainActivity main = login("13800000003");
        assertEquals(3, SharedUtils.getUserId());
        assertEquals("3", SharedUtils.getUserLevel());
        assertFalse(SharedUtils.getLoginKey().isEmpty());
        RecyclerView goods = main.findViewById(R.id.store_rv);
        waitUntil(() -> goods.getAdapter().getItemCount() == 11);
        assertEquals("0", main.getSupportFragmentManager().findFragmentById(R.id.activity_framlayout).getTag());
    }
}
