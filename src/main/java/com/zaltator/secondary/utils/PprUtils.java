/*
 * Fetches evaluation resource ids for the items of a paper that need one and writes them back onto
 * those items. fetchPprResources gathers those items into request beans, and requestPprResources
 * sends them through PprResRequest. fillPprResIds then matches the returned batch to the items by
 * entity order. Each path ends in one PaperListener.onResultChanged call: true with an empty code
 * and message, or false with an error code and message. A single lazily created instance is shared
 * through getInstance.
 */
package com.zaltator.secondary.utils;

import android.content.Context;

import com.zaltator.secondary.listener.PaperListener;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SetPprRes;
import com.zaltator.secondary.model.bean.SetPprResBean;
import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.e.ppr.PprResRequest;

import java.util.ArrayList;
import java.util.List;

public class PprUtils {

    private static PprUtils instance = null;

    /**
     * Local failures all report this one fixed code and message; server errors go through
     * notifyPprResult with the server's own code and message.
     */
    private void setGetPrrError(PaperListener listener) {
        notifyPprResult(listener, "170014", "获取评测资源失败");
    }

    private void setGetPrrSuccess(PaperListener listener) {
        FileLogUtils.debug("PprUtils", "setGetPrrSuccess");
        if (listener != null) {
            listener.onResultChanged(true, "", "");
        }
    }

    /**
     * Double-checked locking: the synchronized block creates the instance only on the first call,
     * and later calls skip the lock.
     */
    public static PprUtils getInstance() {
        if (instance == null) {
            synchronized (PprUtils.class) {
                if (instance == null) {
                    instance = new PprUtils();
                }
            }
        }
        return instance;
    }

    private Context getContext() {
        return ToastUtils2.getAppContext();
    }

    /**
     * 获取评测资源
     */
    public void fetchPprResources(PaperBean paper, final PaperListener listener) {
        FileLogUtils.debug("PprUtils", "getPprResPaper");
        // A null paper or one with no sections counts as a failure rather than a no-op, so the
        // listener still hears back.
        if (paper == null || paper.getSectionSize() == 0) {
            FileLogUtils.debug("PprUtils", "getPprResPaper return paperBean empty");
            setGetPrrError(listener);
            return;
        }

        List<SetPprResBean> pprResData = new ArrayList<>();
        List<SectionBean> sectionData = paper.getSectionData();
        for (SectionBean section : sectionData) {
            List<SectionItemBean> itemData = section.getSectionItemData();
            for (SectionItemBean item : itemData) {
                if (item.isNeedGetPprResId()) {
                    SetPprResBean pprResBean = new SetPprResBean();
                    pprResBean.setEntityId(item.getEntityId());
                    pprResBean.setOrder(item.getOrder());
                    pprResData.add(pprResBean);
                }
            }
        }

        // When no item needs an id there is nothing to request, and the listener is told of
        // success at once.
        if (pprResData.size() == 0) {
            FileLogUtils.debug("PprUtils", "getPprResPaper return pprResData empty");
            setGetPrrSuccess(listener);
            return;
        }

        requestPprResources(paper, pprResData, listener);
    }

    private void requestPprResources(final PaperBean paper, List<SetPprResBean> pprResData, final PaperListener listener) {
        PprResRequest request = new PprResRequest(getContext());
        request.setMaterialMode(false);
        request.setPprResList(pprResData);

        request.setCallback(new ResultListener<SetPprRes>() {
            @Override
            public void onSuccess(SetPprRes data) {
                // A successful response still fails overall if any item that needs an id finds
                // none in the batch.
                boolean suc = fillPprResIds(paper, data.getBatch());
                if (suc) {
                    setGetPrrSuccess(listener);
                } else {
                    setGetPrrError(listener);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                notifyPprResult(listener, errorCode, errorMsg);
            }
        });
        request.send();
    }

    /**
     * Walks the same items that went into the request. For each one it takes the first batch entry
     * with the same entity order and a non-empty id, and copies that entry's id and mark type onto
     * the item. It returns false at the first item with no such entry, and items handled before it
     * keep the values already written.
     */
    private boolean fillPprResIds(PaperBean paper, List<SetPprResBean> batch) {
        List<SectionBean> sectionData = paper.getSectionData();
        for (SectionBean section : sectionData) {
            List<SectionItemBean> itemData = section.getSectionItemData();
            for (SectionItemBean item : itemData) {
                if (item.isNeedGetPprResId()) {
                    boolean isContain = false;
                    for (SetPprResBean pprResBean : batch) {
                        if (isSameEntityOrder(pprResBean.getEntityOrder(), item.getEntityOrder())) {
                            if (!isEmptyString(pprResBean.getPprResId())) {
                                item.setPprResId(pprResBean.getPprResId());
                                item.setPprMarkType(pprResBean.getMarkType());
                                isContain = true;
                                break;
                            }
                        }
                    }
                    if (!isContain) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean isEmptyString(String str) {
        return StorageHelper.isEmpty(str);
    }

    private boolean isSameEntityOrder(String order1, String order2) {
        return StorageHelper.isEquals(order1, order2);
    }

    private void notifyPprResult(PaperListener listener, String code, String msg) {
        FileLogUtils.debug("PprUtils", "setGetPrrError  " + code + " , " + msg);
        if (listener != null) {
            listener.onResultChanged(false, code, msg);
        }
    }
}
