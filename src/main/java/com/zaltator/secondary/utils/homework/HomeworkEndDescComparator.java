/*
 * Sorts homework items by end time, latest first, yet still puts every end under 1000 after all
 * valid ends. Ties between equal valid ends or two invalid ends fall back to ids from
 * StorageHelper.toLongSafe, larger first.
 */
package com.zaltator.secondary.utils.homework;

import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.utils.StorageHelper;

import java.util.Comparator;

/**
 * 按照结束时间降序排列，结束时间无效的排在最后
 *
 */
public class HomeworkEndDescComparator implements Comparator<HomeworkListItemRes> {

    @Override
    public int compare(HomeworkListItemRes o1, HomeworkListItemRes o2) {
        // An end time under 1000 is invalid; invalid ends compare equal among themselves.
        boolean invalid1 = o1.getEnd() < 1000;
        boolean invalid2 = o2.getEnd() < 1000;
        if (invalid1 != invalid2) {
            return invalid1 ? 1 : -1;
        }
        if (!invalid1 && o1.getEnd() != o2.getEnd()) {
            // The arguments are swapped to reverse the order: ends 3000 and 2000 give a negative
            // result, so 3000 comes first.
            return Long.compare(o2.getEnd(), o1.getEnd());
        }
        long id1 = StorageHelper.toLongSafe((Object) o1.getId());
        long id2 = StorageHelper.toLongSafe((Object) o2.getId());
        return Long.compare(id2, id1);
    }
}
