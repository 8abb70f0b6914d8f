package com.belvonor.cg.android.core.message.pojo;

import com.google.gson.Gson;

/**
 * Gson uses the field names as JSON keys, so renaming a field changes the JSON.
 */
public class App {
    String PackageName;
    String AppUri;

    public App(String packageName, String appUri) {
        PackageName = packageName;
        AppUri = appUri;
    }

    public App() {
    }

    public String toJSON(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // Debug text only. The single quotes make this output different from toJSON.
        return "{" +
                "PackageName='" + PackageName + '\'' +
                ", AppUri='" + AppUri + '\'' +
                '}';
    }
}
