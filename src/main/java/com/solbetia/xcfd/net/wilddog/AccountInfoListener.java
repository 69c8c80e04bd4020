/*
 * Callback contract that receives an account snapshot together with its flattened key-value map.
 */
package com.solbetia.xcfd.net.wilddog;

import com.wilddog.client.DataSnapshot;

import java.util.Map;

public interface AccountInfoListener {
    public void updateAccountInfo(DataSnapshot dataSnapshot, Map<String, Object> hashMapw);
}
