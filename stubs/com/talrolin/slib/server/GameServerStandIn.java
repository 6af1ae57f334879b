// Stands in for the game server that com.talrolin.slib.IGT_GS_Client talks to: a plain local
// socket server speaking the client's message layouts (see the IGT_SOCK_MSG_* classes). Not the
// real server. Point the client at it with -Digt.gameserver.host=127.0.0.1 and
// -Digt.gameserver.port=<port>; run it with
//   java -cp target/classes com.talrolin.slib.server.GameServerStandIn [port] [waitSeconds]
package com.talrolin.slib.server;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One request per connection, as the client sends them: join (1) puts the player in an open room
 * of the same mode, sub mode and game time and answers with the 700-byte join reply; room info
 * (2), game finish (3), final score (4) and update rating (5) update the player's slot and answer
 * with the 670-byte room info reply (id 4), or a 10-byte reply with id 9 (room not found) or 8
 * (player not found). A room starts when it is full or waitSeconds after it opened: its players
 * then have status 1 and it takes no more joins. Ints are big-endian.
 */
public class GameServerStandIn implements Runnable, Closeable {

	static final int ROOM_SIZE = 10;
	static final int SERVER_ID = 1;

	private final ServerSocket serverSocket;
	private final int waitSeconds;
	private final List<Room> rooms = new ArrayList<Room>();
	private int nextRoomId = 1;

	static class Player {
		int playerId;
		byte[] name = new byte[32];
		int rating, score, status, subScore, startTime;
	}

	static class Room {
		int uniqueId, index, gameMode, gameSubMode, gameTime;
		long openedAt;
		boolean started;
		final List<Player> players = new ArrayList<Player>();
	}

	/**
	 * Listens on the loopback address; port 0 takes a free port (see getPort).
	 */
	public GameServerStandIn(int port, int waitSeconds) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.waitSeconds = waitSeconds;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Serves on a daemon thread. */
	public void start() {
		Thread thread = new Thread(this, "GameServerStandIn");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept()) {
				socket.setSoTimeout(2000);
				serve(socket);
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	private void serve(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		int msgId = in.readInt();
		int msgSize = in.readInt();
		if (msgSize < 8 || msgSize > 1024) {
			return;
		}
		byte[] request = new byte[msgSize];
		in.readFully(request, 8, msgSize - 8);
		ByteBuffer req = ByteBuffer.wrap(request);
		byte[] reply = answer(msgId, req);
		if (reply != null) {
			OutputStream out = socket.getOutputStream();
			// one write, since the client takes the reply with a single read
			out.write(reply);
			out.flush();
		}
	}

	synchronized byte[] answer(int msgId, ByteBuffer req) {
		long now = System.currentTimeMillis();
		for (Room room : rooms) {
			refresh(room, now);
		}
		if (msgId == 1) {
			return join(req, now);
		}
		if (msgId < 2 || msgId > 5) {
			return null;
		}
		int playerId = req.getInt(8);
		Room room = findRoom(req.getInt(12), req.getInt(16));
		if (room == null) {
			return shortReply(9);
		}
		int position = req.getInt(20);
		if (position < 0 || position >= room.players.size()
				|| room.players.get(position).playerId != playerId) {
			return shortReply(8);
		}
		Player player = room.players.get(position);
		switch (msgId) {
		case 2:
			if (player.status == 1) {
				player.score = req.getInt(24);
			}
			break;
		case 3:
			player.score = req.getInt(24);
			player.subScore = req.getInt(28);
			player.status = 2;
			break;
		case 4:
			player.score = req.getInt(24);
			player.status = 2;
			break;
		case 5:
			player.rating = req.getInt(24);
			break;
		}
		return roomInfo(room).array();
	}

	private byte[] join(ByteBuffer req, long now) {
		int playerId = req.getInt(8);
		int gameTime = req.getInt(48);
		int gameMode = req.getInt(52);
		int gameSubMode = req.getInt(56);
		Room room = null;
		for (Room r : rooms) {
			if (!r.started && r.players.size() < ROOM_SIZE && r.gameMode == gameMode
					&& r.gameSubMode == gameSubMode && r.gameTime == gameTime) {
				room = r;
				break;
			}
		}
		if (room == null) {
			room = new Room();
			room.uniqueId = nextRoomId++;
			room.index = rooms.size();
			room.gameMode = gameMode;
			room.gameSubMode = gameSubMode;
			room.gameTime = gameTime;
			room.openedAt = now;
			rooms.add(room);
		}
		int position = -1;
		for (int i = 0; i < room.players.size(); i++) {
			if (room.players.get(i).playerId == playerId) {
				position = i;
			}
		}
		if (position < 0) {
			Player player = new Player();
			player.playerId = playerId;
			req.position(12);
			req.get(player.name);
			player.rating = req.getInt(44);
			room.players.add(player);
			position = room.players.size() - 1;
		}
		refresh(room, now);

		ByteBuffer reply = ByteBuffer.allocate(700);
		reply.putInt(0, 1);
		reply.putInt(4, 700);
		reply.putInt(8, room.index);
		reply.putInt(12, room.uniqueId);
		reply.putInt(16, position);
		reply.position(20);
		reply.put(roomInfo(room).array());
		reply.putInt(690, SERVER_ID);
		return reply.array();
	}

	private void refresh(Room room, long now) {
		if (!room.started && (room.players.size() >= ROOM_SIZE || now - room.openedAt >= waitSeconds * 1000L)) {
			room.started = true;
			for (Player player : room.players) {
				player.status = 1;
				player.startTime = (int) (now / 1000);
			}
		}
	}

	private Room findRoom(int uniqueId, int index) {
		if (index >= 0 && index < rooms.size() && rooms.get(index).uniqueId == uniqueId) {
			return rooms.get(index);
		}
		return null;
	}

	private static byte[] shortReply(int msgId) {
		ByteBuffer reply = ByteBuffer.allocate(10);
		reply.putInt(0, msgId);
		reply.putInt(4, 10);
		return reply.array();
	}

	private static ByteBuffer roomInfo(Room room) {
		ByteBuffer reply = ByteBuffer.allocate(670);
		reply.putInt(0, 4);
		reply.putInt(4, 670);
		reply.putInt(8, room.players.size());
		int finished = 0;
		for (int i = 0; i < room.players.size(); i++) {
			Player player = room.players.get(i);
			int block = 16 + i * 64;
			reply.position(block);
			reply.put(player.name);
			reply.putInt(block + 32, player.rating);
			reply.putInt(block + 36, player.score);
			reply.putInt(block + 40, player.status);
			reply.putInt(block + 44, player.subScore);
			reply.putInt(block + 48, 0);
			reply.putInt(block + 52, player.startTime);
			if (player.status == 2) {
				finished++;
			}
		}
		// game status: 0 waiting for players, 1 running, 2 every player finished
		reply.putInt(12, !room.started ? 0 : finished == room.players.size() ? 2 : 1);
		return reply;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 42153;
		int wait = args.length > 1 ? Integer.parseInt(args[1]) : 5;
		GameServerStandIn server = new GameServerStandIn(port, wait);
		System.out.println("Game server stand-in on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
