/*
 * Drives the game-server client against a local GameServerStandIn. Each test joins players,
 * reports scores and checks the replies the client keeps in its fields. A fresh server starts
 * before every test, and the client finds it through the igt.gameserver.host and
 * igt.gameserver.port properties, so requests work only between startServer and stopServer.
 * Requests run synchronously on the test thread: each task object is run directly after reflection
 * sets its owner field to the client.
 */
package com.talrolin.slib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrolin.slib.server.GameServerStandIn;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class IGT_GS_ClientTest {

	private GameServerStandIn server;

	@Before
	public void startServer() throws Exception {
		// rooms wait 60 s for more players, so both players below share one room
		server = new GameServerStandIn(0, 60);
		server.start();
		System.setProperty("igt.gameserver.host", "127.0.0.1");
		System.setProperty("igt.gameserver.port", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() throws Exception {
		server.close();
		// Only the port is cleared; the host stays set, and startServer sets both again before the
		// next test.
		System.clearProperty("igt.gameserver.port");
	}

	private static IGT_GS_Client player(int id, String name, int rating) {
		IGT_GS_Client client = new IGT_GS_Client();
		client.nPlayerId = id;
		client.cPlayerName = name.toCharArray();
		client.nGameTime = 60;
		client.nGameMode = 3;
		client.nGameSubMode = 1;
		// The rating travels as a four-byte big-endian int, so 100 becomes the bytes 0, 0, 0, 100.
		client.bRating = ByteBuffer.allocate(4).putInt(rating).array();
		return client;
	}

	/** Runs one of the client's request tasks (join, room info, finish, final score, rating) for the client. */
	private static void send(Runnable task, IGT_GS_Client client) throws Exception {
		// getDeclaredField finds only a field declared on the task's own class. Without
		// setAccessible, the field must also be visible to this package, or set throws.
		task.getClass().getDeclaredField("owner").set(task, client);
		task.run();
	}

	private static void finish(IGT_GS_Client client, int score, int subScore) throws Exception {
		// The scores are set before the task runs so the finish request carries them.
		client.setFinalScore(score);
		client.setFinalSubScore(subScore);
		send(new GameFinishTask(), client);
	}

	@Test
	public void twoPlayersJoinOneRoomAndFinishRankedByScore() throws Exception {
		IGT_GS_Client ann = player(11, "Ann", 100);
		IGT_GS_Client bob = player(22, "Bob", 100);
		send(new JoinRequestTask(), ann);
		send(new JoinRequestTask(), bob);
		assertTrue(ann.nRoomId > 0);
		assertEquals(ann.nRoomId, bob.nRoomId);
		// Positions follow join order: Ann joined first and holds 0.
		assertEquals(0, ann.nPosition);
		assertEquals(1, bob.nPosition);
		assertEquals(1, bob.ServerID);
		assertEquals("Ann", bob.strPlayerNames[0]);

		finish(ann, 500, 3);
		assertEquals(3, ann.RoomInfo_Reply_Obj.PlayerObj[0].nSubScore);
		// Status 2 marks a finished player and 0 one still playing, as these asserts expect.
		assertEquals(2, ann.RoomInfo_Reply_Obj.PlayerObj[0].nStatus);
		assertEquals("Bob still plays", 0, ann.RoomInfo_Reply_Obj.PlayerObj[1].nStatus);

		finish(bob, 300, 1);
		ann.setFinalScore(520);
		send(new FinalScoreTask(), ann);
		assertEquals(520, ann.RoomInfo_Reply_Obj.PlayerObj[0].nScore);
		assertEquals(2, ann.RoomInfo_Reply_Obj.PlayerObj[1].nStatus);
		// The rank list holds positions, so its first entry is Ann's 0, because 520 beats 300.
		assertEquals("Ann ranks first", 0, ann.nRankList[0]);
	}

	@Test
	public void ratingsMoveByEloAndUnknownRoomsOrPlayersAreReported() throws Exception {
		IGT_GS_Client ann = player(11, "Ann", 100);
		IGT_GS_Client bob = player(22, "Bob", 100);
		send(new JoinRequestTask(), ann);
		send(new JoinRequestTask(), bob);
		finish(ann, 500, 0);
		finish(bob, 300, 0);
		send(new RoomInfoRequestTask(), ann);
		send(new RoomInfoRequestTask(), bob);
		// equal ratings of 100 (K 32): the winner gains 16 and the loser gives 16
		send(new RatingUpdateTask(), ann);
		send(new RatingUpdateTask(), bob);
		// 116 = 100 + 32 × (1 − 0.5), since equal ratings give each player an expected score of
		// one half.
		assertEquals(116, ByteBuffer.wrap(ann.bRating).getInt());
		assertEquals(84, ByteBuffer.wrap(bob.bRating).getInt());
		assertEquals(116, bob.RoomInfo_Reply_Obj.PlayerObj[0].nRating);

		int room = bob.nRoomId;
		// Room id 100 above the only room made here should match no room, and the reply carries
		// message id 9.
		bob.nRoomId = room + 100;
		send(new RoomInfoRequestTask(), bob);
		assertEquals("room not found", 9, bob.RoomInfo_Reply_Obj.msgHdr.nMsgId);
		bob.nRoomId = room;
		// Position 0 is Ann's, so Bob's id and this position no longer match, and the reply
		// carries message id 8.
		bob.nPosition = 0;
		send(new RoomInfoRequestTask(), bob);
		assertEquals("player not found", 8, bob.RoomInfo_Reply_Obj.msgHdr.nMsgId);

		IGT_GS_Client offline = player(33, "Cy", 100);
		// Port 1 is where the assert expects no game server, so the join leaves nRoomId at 0.
		// stopServer clears this property afterwards.
		System.setProperty("igt.gameserver.port", "1");
		send(new JoinRequestTask(), offline);
		assertEquals("no server: no room", 0, offline.nRoomId);
	}
}
