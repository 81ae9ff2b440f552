/*
 * Walks the profile screen's region picker from end to end. A user is signed in, the screen is
 * opened from the me page, and a city is chosen on CityActivity_. Saving must then update both the
 * local user and the server record. The city screen's result is passed back by hand, because
 * Robolectric records activity results but doesn't deliver them.
 */
package com.torvofen.app.activity.user;

import static com.torvofen.app.MessageTestSupport.openFromMePage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.Wait;
import com.torvofen.app.bean.City;
import com.torvofen.app.bean.User;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class PrefectInfoActivityTest {

    @Test
    public void profileSavesTheRegionPickedFromTheCityList() throws Exception {
        User user = new User();
        user.setId(2);
        // Only the id is set locally; the screen loads the rest from the server, which is why the
        // nick name is awaited before it is compared.
        UserManager.getInstance().login(user);
        PrefectInfoActivity screen = openFromMePage(R.id.rl_me_header, PrefectInfoActivity.class);
        TextView nickName = (TextView) screen.findViewById(R.id.prefect_tv_nickname);
        Wait.until(() -> nickName.length() > 0);
        assertEquals(UserManager.getInstance().getUser().getNickName(), nickName.getText().toString());

        screen.findViewById(R.id.prefect_rl_region).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        CityActivity_ cities = Robolectric.buildActivity(CityActivity_.class, pick.intent).setup().get();
        StickyListHeadersListView list = (StickyListHeadersListView) cities.findViewById(R.id.city_lv);
        // The list fills after a load, so the wait asks for more than one row before the rows are
        // scanned.
        Wait.until(() -> list.getAdapter().getCount() > 1);
        int count = list.getAdapter().getCount();
        int hangzhou = -1;
        for (int i = 0; i < count; i++) {
            City city = (City) list.getItemAtPosition(i);
            // No row may sort before the one above it by pinyin; row 0 has nothing to compare
            // with.
            assertTrue(i == 0 || ((City) list.getItemAtPosition(i - 1)).getPinyin() <= city.getPinyin());
            // Keeps the index of the last matching row; it stays -1 if no row matches.
            hangzhou = "杭州".equals(city.getCity()) ? i : hangzhou;
        }
        // The click goes through the wrapped inner list, which handles item clicks; the picker
        // must finish at once with result code 260.
        list.getWrappedList().performItemClick(null, hangzhou, hangzhou);
        assertTrue(cities.isFinishing());
        assertEquals(260, shadowOf(cities).getResultCode());
        shadowOf(screen).receiveResult(pick.intent, 260, shadowOf(cities).getResultIntent());
        Wait.until(() -> "杭州".equals(((TextView) screen.findViewById(R.id.prefect_tv_region)).getText().toString()));

        screen.findViewById(R.id.prefect_bt_save).performClick();
        Wait.until(screen::isFinishing);
        assertEquals("信息修改成功！", ShadowToast.getTextOfLatestToast());
        // The local user keeps the city code as its address, and the server record must hold both
        // the province code and the city code.
        assertEquals("330100", UserManager.getInstance().getUser().getUserAddress());
        User stored = ApiClient.getApiService().getUserDetail(2).toBlocking().single().getResInfo();
        assertEquals("330000", stored.getUserProvince());
        assertEquals("330100", stored.getUserAddress());
    }
}
