/*
 * Creates and verifies JSON Web Tokens with the jjwt library, signing with HMAC-SHA256 and a
 * shared secret string.
 */
package com.caldelio.littlebabysitter.utils;

import com.google.gson.Gson;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

public class JwtUtils {

    public static final String UID_KEY = "YOUR_UID_KEY";

    /**
     * 解密jwt
     */
    public static Claims parseJWT(String jsonWebToken, String base64Security) {
        // The key is the secret string's getBytes() in the platform default charset, the same
        // bytes createJWT signs with. parseClaimsJws throws when the token is malformed or its
        // signature does not verify.
        return Jwts.parser()
                .setSigningKey(base64Security.getBytes())
                .parseClaimsJws(jsonWebToken).getBody();
    }

    /**
     * 生成jwt
     * 生成jwt的时候要注意一点,JWT默认不会帮你生成添加相应header的时间,
     * 因此如果想要在jwt中添加时间,要自己添加一个字段(这个字段什么名字都行)来指明时间
     */

    public static String createJWT(Object object, String base64Security) {
        //这个是代表算法
        SignatureAlgorithm algorithm = SignatureAlgorithm.HS256;
        // The Gson serialization of the object becomes the payload verbatim, so its field names
        // are the claim names that parseJWT returns.
        return Jwts.builder()
                .setHeaderParam("typ", "JWT")
                .setPayload(new Gson().toJson(object))
                .signWith(algorithm, base64Security.getBytes())
                .compact();
    }
}
