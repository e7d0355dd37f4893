package com.dalnoro.learnremit.updateApp;

import static com.dalnoro.learnremit.TestSupport.server;
import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The home page's update check: the presenter asks the server for the newest version and hands
 * it to the view, which decides from its code and isUp whether and how to prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppPresenterTest {

    @Test
    public void theViewGetsTheNewestVersion() {
        server();
        AtomicReference<UpDateBean> received = new AtomicReference<>();
        new UpdateAppPresenter(new UpdateAppModel(), new UpdateAppContract.View() {
            @Override
            public void updateSuccess(UpDateBean bean) {
                received.set(bean);
            }

            @Override
            public void updateError(String message) {
                throw new AssertionError(message);
            }
        }).updateApp();
        waitUntil(() -> received.get() != null);

        UpDateBean.DataDTO version = received.get().getData();
        assertEquals("2", version.getVersionCode());
        assertEquals("0", version.getIsUp());
        assertEquals(Arrays.asList("com.huawei.appmarket", "com.xiaomi.market"), version.getMarketList());
    }
}
