/*
 * Checks that RoomListParser.parse returns the reply's TagCode as an int even though the JSON
 * holds it as a string, and fills roomTotal and rooms with each room's name trimmed. A nonzero tag
 * leaves rooms empty even when the reply lists one, and text that is not JSON gives -1.
 */
package com.galmeto.meshow.response;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.galmeto.meshow.model.RoomNode;

public class RoomListParserTest {

	@Test
	public void readsRoomsAndTotal() {
		RoomListParser parser = new RoomListParser();
		int tag = parser.parse("{\"TagCode\":\"0\",\"roomTotal\":7,\"roomList\":[{\"userId\":12,\"actorLevel\":3,"
				+ "\"richLevel\":5,\"nickname\":\" 小雨 \",\"gender\":1,\"poster_path_272\":\"http://127.0.0.1/p.jpg\"}]}");
		assertEquals(0, tag);
		assertEquals(7, parser.roomTotal);
		RoomNode room = (RoomNode) parser.rooms.get(0);
		assertEquals(12, room.getUserId());
		assertEquals(3, room.getActorLevel());
		assertEquals(5, room.getRichLevel());
		assertEquals("小雨", room.getRoomName());
	}

	@Test
	public void returnsServerErrorTag() {
		RoomListParser parser = new RoomListParser();
		assertEquals(30001, parser.parse("{\"TagCode\":\"30001\",\"roomList\":[{\"userId\":1}]}"));
		assertEquals(0, parser.rooms.size());
		assertEquals(-1, parser.parse("not json"));
	}
}
