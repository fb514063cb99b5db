package com.obteria.sdk.bean;

import org.json.JSONObject;

/**
 * Request body of every SDK call; its toString() is what gets signed and posted.
 */
public class MyJSONObject extends JSONObject {
}
