/*
 * Single callback that receives an authentication result as an integer code plus JSON data.
 */
package com.zalsatec.model.interfaces;

import org.json.JSONObject;

public interface OnAuthListener {

    public void OnAuthResult(int code, JSONObject json_data);
}
