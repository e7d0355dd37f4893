package com.zaltator.secondary.utils.homework;

import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.utils.StringUtils2;

import java.util.Comparator;

/**
 * 按照结束时间升序排列，结束时间无效的排在最后
 *
 */
public class HomeworkEndDescComparator implements Comparator<HomeworkListItemRes> {

    @Override
    public int compare(HomeworkListItemRes o1, HomeworkListItemRes o2) {
        // The same instance compares equal; any other pair never returns 0.
        if (o1 == o2) {
            return 0;
        }
        // Equal end times fall back to the id, read as a long through toLongSafe, with the smaller
        // id first.
        if (o1.getEnd() == o2.getEnd()) {
            return StringUtils2.toLongSafe((Object) o1.getId()) > StringUtils2.toLongSafe((Object) o2.getId()) ? 1 : -1;
        } else if (o1.getEnd() < 1000) {
            return 1;
        } else if (o2.getEnd() < 1000) {
            return -1;
        } else if (o1.getEnd() > o2.getEnd()) {
            return 1;
        } else {
            return -1;
        }
    }
}
