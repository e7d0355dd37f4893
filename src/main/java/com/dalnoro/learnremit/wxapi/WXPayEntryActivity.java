package com.dalnoro.learnremit.wxapi;

import android.content.Intent;
import android.widget.Toast;

import com.dalnoro.learnremit.util.ConstantUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat's answer to a payment (PayReq from the payment screens), taken as WXEntryActivity takes
 * its answers: a paid order goes out in the SendMessage broadcast those screens listen for; any
 * other answer says the payment failed.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent(ConstantUtils.SendMessage);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
