/*
 * Holds an error text and a user ID, which Gson fills from the JSON key result.
 */
package com.talrafen.varasservice.Model;

import com.google.gson.annotations.SerializedName;

public class User {

    public String error;

    @SerializedName(value = "result")
    long userID;

    public long getUserID() {
        return userID;
    }
}
