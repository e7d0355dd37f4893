/*
 * Checks how OrderInfoUtil2_0 builds and signs a payment order from a LinkedHashMap, whose
 * insertion order sets the order of the pairs. buildOrderParam leaves the last value's closing
 * quote open, and the caller closes it when it appends the sign. getSign signs the closed string
 * with RSA and returns the signature URL-encoded.
 */
package com.dalnoro.learnremit.weigth.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.LinkedHashMap;

/**
 * The Alipay order the payment pages send: the quoted order string, closed by the sign the page
 * appends, and the RSA signature of it.
 */
public class OrderInfoUtil2_0Test {

    private static LinkedHashMap<String, String> order() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("partner", "2088000000000001");
        params.put("out_trade_no", "ODR1001");
        params.put("total_fee", "30.00");
        params.put("it_b_pay", "30m");
        return params;
    }

    @Test
    public void theOrderStringIsQuotedAndClosedByTheSign() {
        // The appended piece starts with the quote that closes 30m, so the result reads
        // it_b_pay="30m" followed by the sign pairs.
        String orderInfo = OrderInfoUtil2_0.buildOrderParam(order()) + "\"&sign=\"" + "SIGN" + "\"&sign_type=\"RSA\"";
        assertEquals("partner=\"2088000000000001\"&out_trade_no=\"ODR1001\"&total_fee=\"30.00\"&it_b_pay=\"30m\""
                + "&sign=\"SIGN\"&sign_type=\"RSA\"", orderInfo);
    }

    @Test
    public void theSignVerifiesWithThePublicKeyAndABadKeySignsNothing() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // Gives the private key's standard encoding (PKCS#8 for Java RSA keys) as one unwrapped
        // Base64 line, the form getSign takes.
        String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
        // This is the text that must verify: all four pairs with every value closed, including the
        // last quote.
        String content = "partner=\"2088000000000001\"&out_trade_no=\"ODR1001\"&total_fee=\"30.00\"&it_b_pay=\"30m\"";

        for (boolean rsa2 : new boolean[]{false, true}) {
            // URL-decoding restores Base64's +, / and = before the bytes are checked; false
            // selects SHA1WithRSA and true selects SHA256WithRSA.
            String sign = URLDecoder.decode(OrderInfoUtil2_0.getSign(order(), privateKey, rsa2), "UTF-8");
            Signature verifier = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            verifier.initVerify(pair.getPublic());
            verifier.update(content.getBytes("UTF-8"));
            assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
        }
        // A key that cannot be read gives an empty string instead of an exception.
        assertEquals("", OrderInfoUtil2_0.getSign(order(), "not a key", false));
    }
}
