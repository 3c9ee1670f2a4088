/*
 * Mutable room state: a total count plus a raw item list, lookup map and history list, each
 * created empty.
 */
package com.galmeto.meshow.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RoomState {
    public int total;

    public List items = new ArrayList();
    public HashMap index = new HashMap();

    public List history = new ArrayList();

}
