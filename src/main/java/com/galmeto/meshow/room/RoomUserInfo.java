/*
 * Concrete AbstractItem with no members of its own, holding the user fields of
 * ChatRoomLoginManager.
 */
package com.galmeto.meshow.room;

import com.galmeto.meshow.model.AbstractItem;

final class RoomUserInfo extends AbstractItem {

    private static final long serialVersionUID = 1L;

}
