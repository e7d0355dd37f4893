package com.dalnoro.learnremit.weigth.ali;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;

/**
 * Builds and signs an Alipay order string in the quoted form key="value"&amp;key="value", the
 * parameters in the map's order.
 */
public class OrderInfoUtil2_0 {

    /**
     * The order string without its last closing quote: the caller appends
     * "&amp;sign="...", which closes it.
     */
    public static String buildOrderParam(Map<String, String> params) {
        String content = quotedContent(params);
        return content.endsWith("\"") ? content.substring(0, content.length() - 1) : content;
    }

    /**
     * The URL-encoded RSA signature (SHA256 with rsa2, else SHA1) of the quoted order string, made
     * with the PKCS#8 private key given in Base64; "" when the key cannot sign.
     */
    public static String getSign(Map<String, String> params, String rsaKey, boolean rsa2) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(key);
            signature.update(quotedContent(params).getBytes("UTF-8"));
            String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            return URLEncoder.encode(sign, "UTF-8");
        } catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String quotedContent(Map<String, String> params) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(entry.getKey()).append("=\"").append(entry.getValue()).append('"');
        }
        return content.toString();
    }
}
