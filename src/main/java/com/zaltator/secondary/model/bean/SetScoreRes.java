/*
 * Collects three score lists from one response. Each getter replaces a null list with a stored
 * empty one. getCompleteByFirstId counts finished entries for one first column id, using a
 * different rule for each list. isEmpty reports whether all three lists are empty.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.utils.StorageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SetScoreRes extends BaseRespone implements Serializable {
    private List<SetScoreBean> score;
    private List<SetScoreBean> composition_score;
    private List<SetScoreBean> rw_score;

    public List<SetScoreBean> getScore() {
        if (score == null) {
            score = new ArrayList<>();
        }
        return score;
    }

    public void setScore(List<SetScoreBean> score) {
        this.score = score;
    }

    public List<SetScoreBean> getComposition_score() {
        if (composition_score == null) {
            composition_score = new ArrayList<>();
        }
        return composition_score;
    }

    public void setComposition_score(List<SetScoreBean> composition_score) {
        this.composition_score = composition_score;
    }

    public List<SetScoreBean> getRw_score() {
        if (rw_score == null) {
            rw_score = new ArrayList<>();
        }
        return rw_score;
    }

    public void setRw_score(List<SetScoreBean> rw_score) {
        this.rw_score = rw_score;
    }

    /**
     * The three lists use different rules. A score entry needs complete of at least 100. A
     * composition entry counts on id match alone. An rw entry needs itself or its last_complete at
     * 100 or more. Example: one score at 100, one at 80, one composition and one rw whose
     * last_complete is 100, all with the matching id, gives 3.
     */
    public int getCompleteByFirstId(String first_id) {
        int complete = 0;
        for (SetScoreBean setScoreBean : getScore()) {
            if (StorageHelper.isEquals(first_id, setScoreBean.getFirst_column_id()) && setScoreBean.getComplete() >= 100) {
                complete += 1;
            }
        }
        for (SetScoreBean setScoreBean : getComposition_score()) {
            if (StorageHelper.isEquals(first_id, setScoreBean.getFirst_column_id())) {
                complete += 1;
            }
        }
        for (SetScoreBean setScoreBean : getRw_score()) {
            if (StorageHelper.isEquals(first_id, setScoreBean.getFirst_column_id())) {
                if (setScoreBean.getComplete() >= 100
                        || (setScoreBean.getLast_complete() != null
                        && setScoreBean.getLast_complete().getComplete() >= 100)) {
                    complete += 1;
                }
            }
        }
        return complete;
    }

    /**
     * Calling this on a fresh response creates and stores an empty list for each null field,
     * because the getters create them on demand.
     */
    public boolean isEmpty() {
        return !(getScore().size() > 0
                || getComposition_score().size() > 0
                || getRw_score().size() > 0);
    }
}
