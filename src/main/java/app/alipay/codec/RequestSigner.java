/*
 * Builds userId, productIds and TrackCode into a sorted query, then returns whether
 * SignatureVerifier accepts the given signature for that text under SignKeys.signKey.
 */
package app.alipay.codec;

import java.util.HashMap;
import java.util.Map;

import keys.SignKeys;

public class RequestSigner {

    public static boolean signRequest(long userId, String productIds,
                                      String trackCode, String signature) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", String.valueOf(userId));
        map.put("productIds", productIds);
        map.put("TrackCode", trackCode);
        // verify signature
        String signContent = QueryParams.buildSortedQuery(map);
        boolean ok = SignatureVerifier.verifySignature(signContent, signature, SignKeys.signKey);
        return ok;
    }


}
