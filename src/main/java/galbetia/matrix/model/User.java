/*
 * Plain public fields: userId defaults to 0 and the strings to null.
 */
package galbetia.matrix.model;

/**
 * 云端账号信息。
 */
public class User {
    public long userId;
    public String nickName;
    public String phone;
    public String email;
}
