/*
 * Builds a small province, city and district tree from the node types by hand and shows it through
 * a NodeTreeAdapter on a bare RecyclerView. It then checks which titles are on screen after each
 * tap. city() hands each ThirdNode the list it is added to and gives it an id made of the city id
 * followed by the length of its name. rows() idles and lays the view out before reading titles,
 * and tap() does the same before clicking, because each tap changes the rows.
 */
package com.dalnoro.learnremit.view.prompt.expandList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.prompt.GradeSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The region tree of the region choice, built as that screen builds it (each district is handed
 * the list it is put in): tapping a province or city opens it and closes the others, tapping it
 * again closes it, and tapping a district goes on to the grade choice.
 */
@RunWith(RobolectricTestRunner.class)
public class NodeTreeAdapterTest {

    private static SecondNode city(String name, String id, String... districts) {
        List<BaseNode> list = new ArrayList<>();
        for (String district : districts) {
            // Worked example: 滨江区 is three characters long and sits under 3301, so its id is
            // 33013, the areaId checked at the end; 西湖区 gets the same id.
            list.add(new ThirdNode(list, district, id + district.length()));
        }
        return new SecondNode(list, name, id);
    }

    private static List<String> rows(RecyclerView view) {
        shadowOf(Looper.getMainLooper()).idle();
        // A 1080 by 4000 layout is tall enough for every row of this tree to become a child, since
        // RecyclerView only creates views for the rows it lays out.
        view.measure(0, 0);
        view.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            titles.add(((TextView) view.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static void tap(RecyclerView view, int row) {
        rows(view);
        view.getChildAt(row).performClick();
    }

    @Test
    public void tappingOpensOneBranchAndClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(new LinearLayoutManager(activity));
        // With no item animator, closed rows leave at once instead of staying on as children while
        // they animate out, where rows() would still count them.
        view.setItemAnimator(null);
        activity.setContentView(view);
        NodeTreeAdapter adapter = new NodeTreeAdapter(null, null, null);
        view.setAdapter(adapter);
        adapter.setList(Arrays.asList(
                new FirstNode(new ArrayList<>(Arrays.asList(city("杭州市", "3301", "西湖区", "滨江区"))), "浙江省"),
                new FirstNode(new ArrayList<>(Arrays.asList(city("南京市", "3201", "玄武区"))), "江苏省")));
        assertEquals(Arrays.asList("浙江省", "江苏省"), rows(view));

        // Opening 浙江省 shows 杭州市, and opening 杭州市 shows both districts. Tapping 江苏省 at row 4 opens
        // it and closes 浙江省, and tapping it again at row 1 closes it.
        tap(view, 0);
        assertEquals(Arrays.asList("浙江省", "杭州市", "江苏省"), rows(view));
        tap(view, 1);
        assertEquals(Arrays.asList("浙江省", "杭州市", "西湖区", "滨江区", "江苏省"), rows(view));
        tap(view, 4);
        assertEquals(Arrays.asList("浙江省", "江苏省", "南京市"), rows(view));
        tap(view, 1);
        assertEquals(Arrays.asList("浙江省", "江苏省"), rows(view));

        // Opening 浙江省 and 杭州市 again puts 滨江区 at row 3.
        tap(view, 0);
        tap(view, 1);
        tap(view, 3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GradeSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("滨江区", next.getStringExtra("districtName"));
        assertEquals("33013", next.getStringExtra("areaId"));
    }
}
