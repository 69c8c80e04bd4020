/* Stand-in for Wilddog's ValueEventListener (not served). */
package com.wilddog.client;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(WilddogError error);
}
