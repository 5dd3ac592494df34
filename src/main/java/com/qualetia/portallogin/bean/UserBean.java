/*
 * Carries an account's user name, password and checked flag through plain getters and setters.
 * Nothing is validated, so any text field may hold null or empty text.
 */
package com.qualetia.portallogin.bean;

public class UserBean {

    private String strUserName;
    private String strUserPassword;
    private boolean isChecked;

    public String getStrUserName() {
        return strUserName;
    }

    public void setStrUserName(String strUserName) {
        this.strUserName = strUserName;
    }

    public String getStrUserPassword() {
        return strUserPassword;
    }

    public void setStrUserPassword(String strUserPassword) {
        this.strUserPassword = strUserPassword;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
