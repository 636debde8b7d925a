package com.briverio.esalesanalyst.module.user;

/**
 * Holds one row of the user table: a tbl_user record, with the role shown as the type column.
 */
public class UserModel {
    private final int id;
    private final String userName;
    private final String fullName;
    private final String password;
    /**
     * type holds the role value. UserDetails binds its role column to it through the property name
     * "type".
     */
    private final String type;

    public UserModel(int id, String userName, String fullName, String password, String type) {
        this.id = id;
        this.userName = userName;
        this.fullName = fullName;
        this.password = password;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Returned so the edit form can prefill the password field.
     */
    public String getPassword() {
        return password;
    }

    public String getType() {
        return type;
    }
}
