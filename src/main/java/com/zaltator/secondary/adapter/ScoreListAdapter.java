/*
 * Lists per-section practice scores with a ViewHolder cached in each row's tag, so recycled rows
 * skip the view lookups. bindView numbers rows from 1, shows current and total score, colours the
 * current score by its share of the maximum, and shows the re-exam tip only on the first row when
 * enabled.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.HistoryScoreBean;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ToastUtils2;

import java.util.List;

public class ScoreListAdapter extends BaseAdapter{

    private final List<HistoryScoreBean> beans;
    private final Context context;
    private boolean showReExamTip=false;

    public ScoreListAdapter(Context context, List<HistoryScoreBean> beans) {
        this.context=context;
        this.beans = beans;
    }

    /**
     * Takes effect the next time rows are bound.
     */
    public void setShowReExamTip(boolean showReExamTip) {
        this.showReExamTip = showReExamTip;
    }

    @Override
    public int getCount() {
        return beans==null?0:beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View initView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row creates a holder that stores itself as the tag; a recycled row reads it back
        // from the tag.
        if(initView==null){
            initView= ToastUtils2.inflateRoot(R.layout.item_practice_result);
            viewHolder=new ViewHolder(initView);
        }else {
            viewHolder= (ViewHolder) initView.getTag();
        }
        bindView(viewHolder,position);
        return initView;
    }

    // 绑定视图
    public void bindView(ViewHolder viewHolder, int position) {
        // A position past the end of the list leaves the row's views as they were.
        if(beans!=null&&beans.size()>position){
            HistoryScoreBean bean=beans.get(position);
            String index=""+(position+1);
            viewHolder.indexView.setText(index);
            viewHolder.titleView.setText(bean.getSectionName());

            float curScore = bean.getSectionCurScore();
            float sectionMaxScore = bean.getSectionMaxScore();
            String curScoreStr = StorageHelper.formatScore(curScore);
            String totalScoreStr = context.getString(R.string.str_score_5,
                    StorageHelper.formatScore(sectionMaxScore));

            viewHolder.currentScoreView.setText(curScoreStr);
            viewHolder.totalScoreView.setText(totalScoreStr);
            // The ratio picks one of three colours: 0.8 or more, 0.6 or more, or below; for
            // example 7 of 10 gives 0.7 and the middle colour. A non-positive maximum counts as 0
            // and gets the last colour.
            float v = sectionMaxScore > 0 ? (float) curScore / sectionMaxScore : 0;
            int color=v>= 0.8F ?
                    0xFF43CB75 :
                    v>= 0.6F ?
                            0xFFFFA600 :
                            0xFFFF6268;

            viewHolder.currentScoreView.setTextColor(color);

            // Rows other than the first always hide the tip, so a recycled first row does not
            // carry it elsewhere.
            viewHolder.reExamTipView.setVisibility(position==0&&showReExamTip? View.VISIBLE:View.GONE);
        }
    }

    private static class ViewHolder{
        public TextView indexView;
        public TextView currentScoreView;
        public TextView totalScoreView;
        public TextView titleView;
        public TextView reExamTipView;

        /**
         * Stores itself as the view's tag, which getView depends on to recover it for recycled
         * rows.
         */
        private ViewHolder(View view){
            indexView=view.findViewById(R.id.tv_index);
            currentScoreView=view.findViewById(R.id.tv_current_score);
            totalScoreView=view.findViewById(R.id.tv_total_score);
            titleView=view.findViewById(R.id.tv_title);
            reExamTipView=view.findViewById(R.id.tv_re_exam_tip);
            view.setTag(this);
        }
    }
}
