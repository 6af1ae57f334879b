/*
 * Talks to a multiplayer game server: a background HTTP lookup finds the server address, and then
 * each request opens a new TCP socket, writes one request buffer serialised by the superclass,
 * does a single read into bReadBuff and deserialises the reply according to its byte count. The
 * join has to run first, because it picks SERVER_IP and ServerPort and its reply sets nRoomId,
 * nRoomIdx and nPosition, which the room info, rating, finish and final score requests send back.
 * Results land in fields and in 0/1 status ints that callers poll; each request clears
 * bisThreadRunning when it ends, and isfnFinished records how it ended. get_Elo_Rating combines
 * the ratings captured from room info replies with nRankList to compute the player's new rating.
 * No synchronisation guards these fields, and bisDataStruct_Changing is raised only while a reply
 * is being deserialised.
 */
package com.talrolin.slib;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.StringTokenizer;

public class IGT_GS_Client extends IGT_Socket_Helper
{
	/**
	 * Only the value 2 makes doSend_Join_Request keep the current SERVER_IP and ServerPort; the
	 * shown code sets it to 0.
	 */
	private int ServerType = 0;
	

	/**
	 * Persistent store for the looked-up address; phpReader writes to it only when it is non-null,
	 * under the keys serverPortID and serverIPID.
	 */
	private static IGT_Preference scoreObject;
	private static IGT_GS_Client Object = new IGT_GS_Client();

	/**
	 * Every request connects to this address, and only doSend_Join_Request assigns it, so the
	 * other requests reach whatever server the last join picked.
	 */
	private String SERVER_IP = "0.0.0.0";
	private int ServerPort = 0;
	/**
	 * Cleared when a lookup starts, and set once a reply line has been parsed into shareIP and
	 * sharePort.
	 */
	public static boolean bphpReadingSucess;

	protected boolean bEloRating;

	private Socket ClientSocket;
	/**
	 * Up to three space-separated tokens from the lookup reply; index 0 becomes the host and index
	 * 1 the port.
	 */
	private String[] phpServerAddr = new String[3];
	protected boolean bResolving;
	Thread phpThread;

	/**
	 * Filled from the join reply and passed back unchanged by each later request task.
	 */
	int nRoomId;
	int nRoomIdx;
	int nPosition;
	int nFinalSubScore;
	private int nMsgId_toSend;

	private int nNumPlayers;

	/**
	 * These status ints hold 0 or 1; they are set by the request methods and read by whoever polls
	 * the client.
	 */
	private int isGame_Started;

	private int isRoomInfo_Available;

	private int isfnFinished;

	private int isGame_Finished;

	private int isFinalUpdates_Finished;

	private long LastMsg_Response_Time;
	private long LastRoomInfoMsg_Response_Time;

	/**
	 * Written by the lookup thread; a sharePort of 0 means no lookup has succeeded yet, and the
	 * join then falls back to system properties.
	 */
	private String shareIP = "";
	private int sharePort = 0;

	/**
	 * Ints stored as 4 big-endian bytes through ByteBuffer, so setScore(258) leaves bScore as 0,
	 * 0, 1, 2, and the tasks read them back with getInt.
	 */
	byte[] bRating = new byte[4];
	byte[] bScore = new byte[4];
	byte[] bFinalScore = new byte[4];
	int nPlayerId = 0;
	int nGameTime = 0;
	char[] cPlayerName = new char[32];
	double dServerTime = 0.0;
	boolean bServerTime = false;
	/**
	 * One 4-byte big-endian rating per room slot, copied from room info replies; the constructor
	 * fills every slot with -1.
	 */
	private byte[][] nRating_for_Elo = new byte[10][4];

	protected boolean bisThreadRunning;
	/**
	 * True only while a reply is being deserialised into the shared reply objects; the tasks clear
	 * it again after each call.
	 */
	protected boolean bisDataStruct_Changing;

	/**
	 * Set by get_Elo_Rating to the player's 1-based rank when it is found in nRankList.
	 */
	private int myFinalPosition;

	private int serverPortID, serverIPID;
	/**
	 * Counted only by the join; it goes back to 0 as soon as a join reply has been read.
	 */
	private int nAttemptsFailed;

	int nGameMode, nGameSubMode;

	/**
	 * Clears the room fields to 0 rather than the -1 the constructor uses, so nPosition 0 passes
	 * isPositionInRange right after a reset.
	 */
	final void doReset_Player_Status() {
		nRoomId = 0;
		nRoomIdx = 0;
		nPosition = 0;
		nFinalSubScore = 0;
		nMsgId_toSend = 0;
		
		// The reply objects can be null here, so each one is checked before its fields are zeroed.
		if (null != JoinRoom_Reply_Obj) {
			JoinRoom_Reply_Obj.msgHdr.nMsgId = 0;
			JoinRoom_Reply_Obj.msgHdr.nMsgSize = 0;
			JoinRoom_Reply_Obj.nPosition = 0;
			JoinRoom_Reply_Obj.nUniqueRoomId = 0;
			JoinRoom_Reply_Obj.nRoomIdx = 0;
		}

		// Zeroing nMsgId here makes the post-join check in doSend_Join_Request skip, because that
		// check needs a message id above 0.
		if (null != RoomInfo_Reply_Obj) {
			RoomInfo_Reply_Obj.msgHdr.nMsgId = 0;
			RoomInfo_Reply_Obj.msgHdr.nMsgSize = 0;
			RoomInfo_Reply_Obj.nGameStatus = 0;
			RoomInfo_Reply_Obj.nNumPlayers = 0;
			for (int k = 0; k < 10; k++) {
				if (null != RoomInfo_Reply_Obj.PlayerObj[k]) {
					RoomInfo_Reply_Obj.PlayerObj[k].nRating = 0;
					RoomInfo_Reply_Obj.PlayerObj[k].nScore = 0;
					RoomInfo_Reply_Obj.PlayerObj[k].nStartTime = 0;
					RoomInfo_Reply_Obj.PlayerObj[k].nStatus = 0;
					RoomInfo_Reply_Obj.PlayerObj[k].nSubScore = 0;
					RoomInfo_Reply_Obj.PlayerObj[k].cPlayerName = "None".toCharArray();
				}
			}
		}
		
		System.arraycopy(ByteBuffer.allocate(4).putInt(0).array(), 0,
				bScore, 0, 4);
		System.arraycopy(ByteBuffer.allocate(4).putInt(0).array(), 0,
				bFinalScore, 0, 4);
		
		setIsRoomInfo_Available(0);
		setIsGame_Started(0);
		setIsGame_Finished(0);
		setIsFinalUpdates_Finished(0);
		
		// Clearing the receive buffer keeps bytes from an earlier reply out of the next
		// deserialisation.
		Arrays.fill(bReadBuff, (byte) 0);
		LastMsg_Response_Time = 0;
		LastRoomInfoMsg_Response_Time = 0;
	}

	/**
	 * Starts the address lookup on a new thread and returns at once; callers learn the outcome
	 * later through bphpReadingSucess, shareIP and sharePort.
	 */
	final void phpReader() {
		bphpReadingSucess = false;
		phpThread = new Thread(new Runnable() {
			@Override
			public void run() {
				bResolving = true;
				try {
					bResolving = true;

					URL url = new URL("http://gameserver.example/misc/gs/igt_serv_swplive.php");

					URLConnection urlc = url.openConnection();
					// Only a connect timeout is set; a response that stalls blocks only this
					// lookup thread.
					urlc.setConnectTimeout(4000);

					InputStream in = urlc.getInputStream();

					BufferedReader bf = new BufferedReader(
							new InputStreamReader(in));

					String line;
					try {
						// Only the first line of the response is used, and the reader is closed
						// even if reading it fails.
						line = bf.readLine();
					} finally {
						bf.close();
					}
					if (null != line) {
						StringTokenizer st = new StringTokenizer(line, " ");
						int i = 0;
						// Extra tokens beyond the third are ignored; fewer tokens leave the later
						// slots holding their previous values.
						while (st.hasMoreTokens() && i < phpServerAddr.length) {
							String str = st.nextToken();
							phpServerAddr[i] = str;
							i++;
						}

						// the port arrives with its digits reversed
						String tempStr = phpServerAddr[1];
						// For example, the token 1234 becomes port text 4321; a null slot throws
						// here and ends in the catch below.
						tempStr = new StringBuilder(tempStr).reverse()
								.toString();
						phpServerAddr[1] = tempStr;

						// The address is split on dots here; a value that contains any letter
						// skips the reordering and is used unchanged as a host name.
						st = new StringTokenizer(phpServerAddr[0], ".");

						// a numeric address arrives with its parts shuffled
						if (!phpServerAddr[0].matches(".*[a-zA-Z]+.*")) {
							String onlyIP[] = new String[5];
							i = 0;
							while (st.hasMoreTokens() && i < onlyIP.length)
								onlyIP[i++] = st.nextToken();

							// Parts are taken in the order fourth, second, first, third.
							tempStr = onlyIP[3] + onlyIP[1] + onlyIP[0]
									+ onlyIP[2];

							phpServerAddr[0] = tempStr;

						}
					}

					// shareIP is assigned before the port is parsed, so a non-numeric port leaves
					// the new address paired with the old port, and bphpReadingSucess stays false.
					if (null != line) {
						shareIP = phpServerAddr[0];
						sharePort = Integer.parseInt(phpServerAddr[1]);
						bphpReadingSucess = true;
					}
					// The store is written only when it exists and a line was read; a parse
					// failure above skips this.
					if (null != scoreObject && null != line) {
						scoreObject.setInt(serverPortID,
								Integer.parseInt(phpServerAddr[1]), true);
						scoreObject.setString(serverIPID, phpServerAddr[0],
								true);
					}
				} catch (Exception e) {
					// Only the failure path clears bResolving; after a successful lookup it stays
					// true.
					bResolving = false;
					e.printStackTrace();
				}
			}
		});
		phpThread.start();
	}

	/**
	 * Picks the server address, clears all per-game state, sends a join request and reads the
	 * assigned room, index and position from a 700-byte reply; on failure it counts the attempt
	 * and sets isfnFinished to 0.
	 */
	final void doSend_Join_Request(int nPlayerId, char[] cPlayerName, int nRatingParama, int nGameTimeParama, int nGameModeParama, int nGameSSM, int nRoomId) {
		if (ServerType != 2) {

			// A successful lookup wins; otherwise the igt.gameserver.host and igt.gameserver.port
			// system properties are used, each with its default.
			if (sharePort != 0) {
				SERVER_IP = shareIP;
				ServerPort = sharePort;
				// Strips any non-ASCII characters and surrounding spaces that came with the lookup
				// line before the address is resolved.
				SERVER_IP = SERVER_IP.replaceAll("[^\\p{ASCII}]", "");
				SERVER_IP = SERVER_IP.trim();
			} else {
				// igt.gameserver.host / igt.gameserver.port point runs and tests at a local server
				SERVER_IP = System.getProperty("igt.gameserver.host", "www.gameserver.example");
				ServerPort = Integer.getInteger("igt.gameserver.port", 42153);
			}
		}

		// State is cleared before the connection is attempted, so a failed join leaves every flag
		// at 0.
		setFinalScore(0);
		setFinalSubScore(0);
		setIsFinalUpdates_Finished(0);
		setIsfnFinished(0);
		setIsGame_Finished(0);
		setIsGame_Started(0);
		setIsRoomInfo_Available(0);
		setNumPlayers(0);
		setScore(0);

		// Stays false until a room info reply with players supplies ratings, which keeps
		// get_Elo_Rating returning 0 until then.
		bEloRating = false;
		try {
			nSizeRed = 0;
			try {
				// The same 2-second limit is applied to the connect and to the read, and
				// TCP_NODELAY sends the small request right away.
				ClientSocket = new Socket();
				ClientSocket.connect(new InetSocketAddress(SERVER_IP,
						ServerPort), 2000);
				ClientSocket.setSoTimeout(2000);
				ClientSocket.setTcpNoDelay(true);
			} catch (Exception ce) {
				// A failed connect, including an unresolvable host, ends up here; the method
				// returns with isfnFinished 0.
				nAttemptsFailed++;

				bisThreadRunning = false;
				setIsfnFinished(0);
				return;
			}

			DataOutputStream outgoing = new DataOutputStream(
					ClientSocket.getOutputStream());
			DataInputStream incoming = new DataInputStream(
					ClientSocket.getInputStream());

			doSerialise_JoinRoom_Req(nPlayerId, cPlayerName, nRatingParama,
					nGameTimeParama, nGameModeParama, nGameSSM, nRoomId);

			outgoing.write(bSend_Join_Req_Buff, 0,
					bSend_Join_Req_Buff.length);

			Arrays.fill(bReadBuff, (byte) 0);
			// A single read; only replies that arrive whole at the exact sizes below are
			// recognised, and any other length leaves the room fields as they were.
			nSizeRed = incoming.read(bReadBuff);

			nAttemptsFailed = 0;

			bisDataStruct_Changing = true;
			if (nSizeRed == 700) {
				doDeserialise_JoinRoom_Resp();
				this.nRoomId = JoinRoom_Reply_Obj.nUniqueRoomId;
				nRoomIdx = JoinRoom_Reply_Obj.nRoomIdx;
				nPosition = JoinRoom_Reply_Obj.nPosition;
			} else if (nSizeRed == 10) {
				this.nRoomId = -1;
				nRoomIdx = 0;
				nPosition = 0;
			}
			bisDataStruct_Changing = false;
			outgoing.close();
			incoming.close();
			ClientSocket.close();

			// This looks at the room info already held rather than at the join reply, accepting
			// message ids 1 to 7.
			if (RoomInfo_Reply_Obj.msgHdr.nMsgId < 8
					&& RoomInfo_Reply_Obj.msgHdr.nMsgId > 0) {
				if (isPositionInRange()
						&& RoomInfo_Reply_Obj.PlayerObj[nPosition].nStatus >= 1) {
					setIsGame_Started(1);
				}
				setNumPlayers(RoomInfo_Reply_Obj.nNumPlayers);
				setIsRoomInfo_Available(1);
			}
		} catch (UnknownHostException e) {
			nAttemptsFailed++;
			bisThreadRunning = false;
			setIsfnFinished(0);
			return;

		} catch (IOException e) {
			closeClientSocket();
			nAttemptsFailed++;

			bisThreadRunning = false;
			setIsfnFinished(0);
			return;
		}

		// isfnFinished is set to 1 only when the whole exchange completed without an exception.
		setIsfnFinished(1);
		bisThreadRunning = false;
	}

	/**
	 * Sends the current score and refreshes the room info; when the reply has 1 to 10 players,
	 * their ratings are copied for the Elo computation and bEloRating is set.
	 */
	final void doSend_RoomInfo_Request(int nPlayerId, int nRoomId, int nRoomIdx, int nPositionParama, int nScore) {
	
		try {
			nSizeRed = 0;

			try {
				ClientSocket = new Socket();
				ClientSocket.connect(new InetSocketAddress(SERVER_IP,
						ServerPort), 2000);
				ClientSocket.setSoTimeout(2000);
				ClientSocket.setTcpNoDelay(true);
			} catch (Exception ce) {
				bisThreadRunning = false;
				setIsfnFinished(0);
				return;
			}

			DataOutputStream outgoing = new DataOutputStream(
					ClientSocket.getOutputStream());
			DataInputStream incoming = new DataInputStream(
					ClientSocket.getInputStream());

			doSerialise_RoomInfo_Req(nPlayerId, nRoomId, nRoomIdx, nPositionParama, nScore);

			System.arraycopy(bSend_RoomInfo_Req_Buff,
					0, tempInt, 0,
					4);
			ByteBuffer.wrap(tempInt).getInt();

			System.arraycopy(bSend_RoomInfo_Req_Buff,
					4, tempInt, 0,
					4);
			ByteBuffer.wrap(tempInt).getInt();

			System.arraycopy(bSend_RoomInfo_Req_Buff,
					8, tempInt, 0,
					4);
			ByteBuffer.wrap(tempInt).getInt();

			outgoing.write(bSend_RoomInfo_Req_Buff, 0,
					bSend_RoomInfo_Req_Buff.length);
			
			Arrays.fill(bReadBuff, (byte) 0);
			nSizeRed = incoming.read(bReadBuff);

			bisDataStruct_Changing = true;
			// Both the full 670-byte reply and the short 10-byte reply are deserialised as room
			// info.
			if (nSizeRed == 670
					|| nSizeRed == 10) {
				doDeserialise_RoomInfo_Resp();
				
				if (RoomInfo_Reply_Obj.nNumPlayers > 0
						&& RoomInfo_Reply_Obj.nNumPlayers <= 10) {
					// Each rating is kept as 4 big-endian bytes; for example, 1500 is stored as 00
					// 00 05 DC.
					for (int i = 0; i < RoomInfo_Reply_Obj.nNumPlayers; i++) {
						bEloRating = true;
						nRating_for_Elo[i] = ByteBuffer
								.allocate(4)
								.putInt(
										RoomInfo_Reply_Obj.PlayerObj[i].nRating)
								.array();
					}
				}
			}
			bisDataStruct_Changing = false;
			
			outgoing.close();
			incoming.close();
			ClientSocket.close();

			// Unlike the join, this accepts any message id below 8, including 0.
			if (RoomInfo_Reply_Obj.msgHdr.nMsgId < 8) {
				if (isPositionInRange()
						&& RoomInfo_Reply_Obj.PlayerObj[nPosition].nStatus >= 1) {
					setIsGame_Started(1);
				}
				setNumPlayers(RoomInfo_Reply_Obj.nNumPlayers);
				setIsRoomInfo_Available(1);
			}
		} catch (UnknownHostException e) {
			// Here a failure sets isfnFinished to 1 and clears isRoomInfo_Available, whereas the
			// join signals failure with isfnFinished 0.
			bisThreadRunning = false;
			setIsRoomInfo_Available(0);
			setIsfnFinished(1);
			return;
		} catch (IOException e) {
			closeClientSocket();
			bisThreadRunning = false;
			setIsfnFinished(1);
			setIsRoomInfo_Available(0);
			return;
		}

		setIsfnFinished(1);
		bisThreadRunning = false;
	}

	/**
	 * Sends the newly computed rating and reads back room info; a status of 2 or more for this
	 * player marks the game as started, finished and its room info as available.
	 */
	final void doSend_UpdateRating_Info_Request(int nPlayerId, int nRoomId, int nRoomIdx, int nPositionParama, int nRating) {
		try {
			nSizeRed = 0;

			try {
				ClientSocket = new Socket();
				ClientSocket.connect(new InetSocketAddress(SERVER_IP,
						ServerPort), 2000);
				ClientSocket.setSoTimeout(2000);
				ClientSocket.setTcpNoDelay(true);
			} catch (Exception ce) {
				bisThreadRunning = false;
				setIsfnFinished(0);
				return;
			}

			DataOutputStream outgoing = new DataOutputStream(
					ClientSocket.getOutputStream());
			DataInputStream incoming = new DataInputStream(
					ClientSocket.getInputStream());

			doSerialise_UpdateRating_Info_Request(nPlayerId, nRoomId, nRoomIdx, nPositionParama, nRating);

			outgoing.write(bSend_UpdateRating_Info_Req_Buff, 0,
					bSend_UpdateRating_Info_Req_Buff.length);
			
			Arrays.fill(bReadBuff, (byte) 0);
			nSizeRed = incoming.read(bReadBuff);

			bisDataStruct_Changing = true;
			if (nSizeRed == 10
					|| nSizeRed == 670) {
				doDeserialise_RoomInfo_Resp();
			}
			outgoing.close();
			incoming.close();
			ClientSocket.close();

			if (RoomInfo_Reply_Obj.msgHdr.nMsgId < 8) {
				if (isPositionInRange()
						&& RoomInfo_Reply_Obj.PlayerObj[nPosition].nStatus >= 2) {
					setIsGame_Finished(1);
					setIsGame_Started(1);
					setIsRoomInfo_Available(1);
				}				
			}
			// Reached only on the normal path; if an exception is thrown after the flag was
			// raised, it stays true until the calling task clears it.
			bisDataStruct_Changing = false;

		}
		catch (UnknownHostException e) {
			bisThreadRunning = false;
			setIsfnFinished(1);
			setIsRoomInfo_Available(0);
			return;
		} catch (IOException e) {
			closeClientSocket();
			bisThreadRunning = false;
			setIsfnFinished(1);
			setIsRoomInfo_Available(0);
			return;
		}
		setIsfnFinished(1);
		bisThreadRunning = false;
	}

	/**
	 * Reports the final score and sub-score, then deserialises the room info reply when its size
	 * matches and the finish reply in every case.
	 */
	final void doSendGameFinish_Score_Info(int nPlayerId, int nRoomId, int nRoomIdx, int nPositionParama, int nFinalScore, int nFinalSubScoreParama) {
		try {
			nSizeRed = 0;

			try {
				ClientSocket = new Socket();
				ClientSocket.connect(new InetSocketAddress(SERVER_IP,
						ServerPort), 2000);
				ClientSocket.setSoTimeout(2000);
				ClientSocket.setTcpNoDelay(true);
			} catch (Exception ce) {
				bisThreadRunning = false;
				setIsfnFinished(0);
				return;
			}

			DataOutputStream outgoing = new DataOutputStream(
					ClientSocket.getOutputStream());
			DataInputStream incoming = new DataInputStream(
					ClientSocket.getInputStream());

			doSerialise_GameFinish_Req(nPlayerId, nRoomId, nRoomIdx, nPositionParama, nFinalScore, nFinalSubScoreParama);
			
			outgoing.write(bSend_GameFinish_Req_Buff, 0,
					bSend_GameFinish_Req_Buff.length);
			
			Arrays.fill(bReadBuff, (byte) 0);
			nSizeRed = incoming.read(bReadBuff);

			if (nSizeRed == 10
					|| nSizeRed == 670) {
				doDeserialise_RoomInfo_Resp();
			}
			bisDataStruct_Changing = true;
			doDeserialise_GameFinish_Resp();
			bisDataStruct_Changing = false;
			
			outgoing.close();
			incoming.close();
			ClientSocket.close();
			
			if (RoomInfo_Reply_Obj.msgHdr.nMsgId < 8) {
				if (isPositionInRange()
						&& RoomInfo_Reply_Obj.PlayerObj[nPosition].nStatus >= 1) {
					setIsGame_Started(1);
				}
				setNumPlayers(RoomInfo_Reply_Obj.nNumPlayers);
				setIsRoomInfo_Available(1);
			}
		} catch (UnknownHostException e) {
			bisThreadRunning = false;
			setIsfnFinished(0);
			return;
		} catch (IOException e) {
			closeClientSocket();
			bisThreadRunning = false;
			setIsfnFinished(0);
			return;
		}

		setIsfnFinished(1);
		bisThreadRunning = false;
	}

	/**
	 * Sends the final score, refreshes the room info, and then decides whether every player in the
	 * room has finished.
	 */
	final void doFinal_Score_Updates(int nPlayerId, int nRoomId, int nRoomIdx, int nPositionParama, int nFinalScore) {
		int i;
		try {
			nSizeRed = 0;

			try {
				ClientSocket = new Socket();
				ClientSocket.connect(new InetSocketAddress(SERVER_IP,
						ServerPort), 2000);
				ClientSocket.setSoTimeout(2000);
				ClientSocket.setTcpNoDelay(true);
			} catch (Exception ce) {
				bisThreadRunning = false;
				setIsfnFinished(0);
				return;
			}

			DataOutputStream outgoing = new DataOutputStream(
					ClientSocket.getOutputStream());
			DataInputStream incoming = new DataInputStream(
					ClientSocket.getInputStream());

			doSerialise_FinalScore_Req(nPlayerId, nRoomId, nRoomIdx, nPositionParama, nFinalScore);

			outgoing.write(bSend_RoomInfo_Req_Buff, 0,
					bSend_RoomInfo_Req_Buff.length);
			
			Arrays.fill(bReadBuff, (byte) 0);
			nSizeRed = incoming.read(bReadBuff);

			bisDataStruct_Changing = true;
			if (nSizeRed == 10
					|| nSizeRed == 670) {
				doDeserialise_RoomInfo_Resp();
			}
			outgoing.close();
			incoming.close();
			ClientSocket.close();

			if (RoomInfo_Reply_Obj.msgHdr.nMsgId < 8) {
				if (isPositionInRange()
						&& RoomInfo_Reply_Obj.PlayerObj[nPosition].nStatus >= 2) {
					setIsGame_Finished(1);
					setIsGame_Started(1);
					setIsRoomInfo_Available(1);
				}
			}
			bisDataStruct_Changing = false;
		} 
		catch (UnknownHostException e) {
			bisThreadRunning = false;
			setIsfnFinished(1);
			setIsRoomInfo_Available(0);
		} catch (IOException e) {
			closeClientSocket();
			bisThreadRunning = false;
			setIsfnFinished(1);
			setIsRoomInfo_Available(0);
		}

		// the final updates are done once every player in the room has finished
		if ((RoomInfo_Reply_Obj.nNumPlayers > 0)
				&& (RoomInfo_Reply_Obj.nNumPlayers <= 10)) {
			// Example: with 3 players whose statuses are 2, 2, 2, reaching i = 2 sets the flag to
			// 1; with statuses 2, 1, 2, i = 1 sets 0 and stops the loop.
			for (i = 0; i < RoomInfo_Reply_Obj.nNumPlayers; i++) {
				if ((RoomInfo_Reply_Obj.PlayerObj[i].nStatus == 2)) {
					if (i == RoomInfo_Reply_Obj.nNumPlayers - 1) {
						setIsFinalUpdates_Finished(1);
					}
				}
				else
				{
					setIsFinalUpdates_Finished(0);
					break;
				}
			}
		} else
			setIsFinalUpdates_Finished(0);

		setIsfnFinished(1);
		bisThreadRunning = false;
	}

	/**
	 * Counts the players with status 1 or higher among the first nNumPlayers slots, and gives 0
	 * when the count lies outside 1 to 10.
	 */
	public int getActivePlayers()
	{
		
		nActivePlayers = 0;
		if (RoomInfo_Reply_Obj.nNumPlayers > 0
				&& RoomInfo_Reply_Obj.nNumPlayers <= 10) {

			for (int i = 0; i < RoomInfo_Reply_Obj.nNumPlayers; i++) {
				if (RoomInfo_Reply_Obj.PlayerObj[i].nStatus >= 1) {
					nActivePlayers++;
				}
			}
		}
		return nActivePlayers;
	}
			
	/**
	 * Multi-player Elo update for this player: the expected score is the summed pairwise win
	 * chance against each other active player, the actual score comes from the final rank, and
	 * both are divided by the number of pairings. Returns 0 before any ratings are received, the
	 * stored rating when playing alone or when the message id is outside 0 to 8, and otherwise the
	 * new rating, which is also written back into the room info.
	 */
	final int get_Elo_Rating() {
		double dRating = 0;
		int nK_val = 0;

		if (bEloRating && isPositionInRange()) {
			{
				nActivePlayers = getActivePlayers();
				// With a single active player there is no opponent, so the stored rating is
				// returned unchanged.
				if (nActivePlayers == 1)
					return (ByteBuffer.wrap(
							nRating_for_Elo[nPosition])
							.getInt());

				dRating = ByteBuffer.wrap(
						nRating_for_Elo[nPosition])
						.getInt();
				if (RoomInfo_Reply_Obj.msgHdr.nMsgId <= 8
						&& RoomInfo_Reply_Obj.msgHdr.nMsgId >= 0) {
					double dGameIDs;
					// number of pairings among the active players
					dGameIDs = (nActivePlayers - 1) * nActivePlayers;
					// Example: 4 active players give 3 × 4 / 2 = 6 pairings.
					dGameIDs /= 2;

					double S_g_r_sum = 0;
					if (RoomInfo_Reply_Obj.nNumPlayers > 0
							&& RoomInfo_Reply_Obj.nNumPlayers <= 10) {
						for (int i = 0; i < RoomInfo_Reply_Obj.nNumPlayers; i++) {
							if (RoomInfo_Reply_Obj.PlayerObj[i].nStatus >= 1) {
								if (i != nPosition) {
									// Win chance against one opponent, 1 / (1 + 10^((theirs -
									// mine) / 400)); equal ratings give 0.5, and an opponent 400
									// points higher gives 1/11.
									double X = ByteBuffer.wrap(nRating_for_Elo[i]).getInt()
											- ByteBuffer.wrap(
													nRating_for_Elo[nPosition])
													.getInt();
									double Y = (Math
											.pow(10, ((X) / 400))) + 1;

									S_g_r_sum = S_g_r_sum + 1 / (Y);
								}
							}
						}
					}
					// The K factor shrinks as the rating grows: above 200 it is 16, from 101 to
					// 200 it is 24, and 100 or below it is 32.
					if (ByteBuffer.wrap(nRating_for_Elo[nPosition])
							.getInt() > 200)
						nK_val = 16;
					else if (ByteBuffer.wrap(nRating_for_Elo[nPosition])
							.getInt() <= 200
							&& ByteBuffer.wrap(nRating_for_Elo[nPosition])
									.getInt() > 100)
						nK_val = 24;
					else if (ByteBuffer.wrap(nRating_for_Elo[nPosition])
							.getInt() <= 100)
						nK_val = 32;
					double game_with = S_g_r_sum / dGameIDs; // expected score
					// The rank is the 1-based index at which nRankList holds this player's
					// position; if the position is not found, the rank stays 0.
					double rank = 0.0d;
					if (RoomInfo_Reply_Obj.nNumPlayers > 0
							&& RoomInfo_Reply_Obj.nNumPlayers <= 10) {
						for (int i = 0; i < RoomInfo_Reply_Obj.nNumPlayers; i++) {
							if (nRankList[i] == nPosition) {
								rank = i + 1;
								myFinalPosition = (int) rank;
								break;
							}
						}
					}

					// actual score from the final rank
					double S_g_r = ((double) (nActivePlayers - rank));
					// Example with 2 active players rated 150: the expected score is 0.5 and K is
					// 24; finishing first gives (2 - 1) / 1 = 1, so the rating becomes 150 + 12 =
					// 162.
					double wrt_r = S_g_r / dGameIDs;
					if (wrt_r < 0) 
					{ 
						wrt_r = 0; 
					}
					// The cast truncates toward zero, so a change of -11.6 becomes -11; the result
					// is then raised to at least 30.
					dRating = ByteBuffer.wrap(
							nRating_for_Elo[nPosition])
							.getInt()
							+ (int) ((wrt_r - game_with) * (nK_val));
					if (dRating < 30)
						dRating = 30;
					RoomInfo_Reply_Obj.PlayerObj[nPosition].nRating = (int) dRating;

				}
				return (int) dRating;
			}
		}
		return 0;
	}

	
	/**
	 * Row r lists descending percentages; row 0 holds a single 100, and the entries of each row
	 * from 1 to 9 add up to about 70.
	 */
	private double[][] percent = new double[10][10];

	

	/**
	 * Uses -1 for room, index and position, so isPositionInRange fails until a reset or a join
	 * reply changes nPosition.
	 */
	public IGT_GS_Client() {
		super();
		
		setIsfnFinished(0);
		setIsRoomInfo_Available(0);
		bEloRating = false;
		nRoomId = -1;
		nRoomIdx = -1;
		nPosition = -1;
		nFinalSubScore = 0;

		ServerType = 0;

		nMsgId_toSend = 0;

		System.arraycopy(ByteBuffer.allocate(4).putInt(0).array(),
				0, bScore, 0,
				4);

		System.arraycopy(ByteBuffer.allocate(4).putInt(0).array(),
				0, bRating, 0,
				4);

		System.arraycopy(ByteBuffer.allocate(4).putInt(0).array(),
				0, bFinalScore, 0,
				4);

		setIsGame_Started(0);
		setIsGame_Finished(0);
		setIsFinalUpdates_Finished(0);

		for (int i = 0; i < 10; i++) {
			nRankList[i] = 0;
			// Every rating slot starts at -1, and every rank entry starts at 0.
			nRating_for_Elo[i] = ByteBuffer
					.allocate(4)
					.putInt(-1).array();
		}

		LastMsg_Response_Time = 0;
		LastRoomInfoMsg_Response_Time = 0;

		bisThreadRunning = false;
		bisDataStruct_Changing = false;

		percent[0][0] = 100;
		percent[0][1] = 0;
		percent[0][2] = 0;
		percent[0][3] = 0;
		percent[0][4] = 0;
		percent[0][5] = 0;
		percent[0][6] = 0;
		percent[0][7] = 0;
		percent[0][8] = 0;
		percent[0][9] = 0;

		percent[1][0] = 70;
		percent[1][1] = 0;
		percent[1][2] = 0;
		percent[1][3] = 0;
		percent[1][4] = 0;
		percent[1][5] = 0;
		percent[1][6] = 0;
		percent[1][7] = 0;
		percent[1][8] = 0;
		percent[1][9] = 0;

		percent[2][0] = 50;
		percent[2][1] = 20;
		percent[2][2] = 0;
		percent[2][3] = 0;
		percent[2][4] = 0;
		percent[2][5] = 0;
		percent[2][6] = 0;
		percent[2][7] = 0;
		percent[2][8] = 0;
		percent[2][9] = 0;

		percent[3][0] = 40;
		percent[3][1] = 17.5;
		percent[3][2] = 12.5;
		percent[3][3] = 0;
		percent[3][4] = 0;
		percent[3][5] = 0;
		percent[3][6] = 0;
		percent[3][7] = 0;
		percent[3][8] = 0;
		percent[3][9] = 0;

		percent[4][0] = 34;
		percent[4][1] = 16;
		percent[4][2] = 12;
		percent[4][3] = 8;
		percent[4][4] = 0;
		percent[4][5] = 0;
		percent[4][6] = 0;
		percent[4][7] = 0;
		percent[4][8] = 0;
		percent[4][9] = 0;

		percent[5][0] = 30;
		percent[5][1] = 15;
		percent[5][2] = 11.666;
		percent[5][3] = 8.333;
		percent[5][4] = 5;
		percent[5][5] = 0;
		percent[5][6] = 0;
		percent[5][7] = 0;
		percent[5][8] = 0;
		percent[5][9] = 0;

		percent[6][0] = 27.142;
		percent[6][1] = 14.285;
		percent[6][2] = 11.428;
		percent[6][3] = 8.571;
		percent[6][4] = 5.714;
		percent[6][5] = 2.857;
		percent[6][6] = 0;
		percent[6][7] = 0;
		percent[6][8] = 0;
		percent[6][9] = 0;

		percent[7][0] = 25;
		percent[7][1] = 13.75;
		percent[7][2] = 11.25;
		percent[7][3] = 8.75;
		percent[7][4] = 6.25;
		percent[7][5] = 3.75;
		percent[7][6] = 1.25;
		percent[7][7] = 0;
		percent[7][8] = 0;
		percent[7][9] = 0;

		percent[8][0] = 23.333;
		percent[8][1] = 13.333;
		percent[8][2] = 11.111;
		percent[8][3] = 8.888;
		percent[8][4] = 6.666;
		percent[8][5] = 3.333;
		percent[8][6] = 2.222;
		percent[8][7] = 1.111;
		percent[8][8] = 0;
		percent[8][9] = 0;

		percent[9][0] = 22;
		percent[9][1] = 13;
		percent[9][2] = 11;
		percent[9][3] = 9;
		percent[9][4] = 7;
		percent[9][5] = 4;
		percent[9][6] = 2;
		percent[9][7] = 1;
		percent[9][8] = 1;
		percent[9][9] = 0;
	}

	/**
	 * Guards every index into PlayerObj and nRating_for_Elo by nPosition, so a -1 or an oversized
	 * position from the server is never used to index either array.
	 */
	private boolean isPositionInRange() {
		return nPosition >= 0
				&& nPosition < RoomInfo_Reply_Obj.PlayerObj.length
				&& nPosition < nRating_for_Elo.length;
	}

	/**
	 * Close failures are ignored, because this runs only on paths that are already handling an
	 * IOException.
	 */
	private void closeClientSocket() {
		try {
			if (null != ClientSocket)
				ClientSocket.close();
		} catch (IOException e) {
		}
	}

	private void setNumPlayers(int nNumPlayersParams) {
		this.nNumPlayers = nNumPlayersParams;
	}

	public void setIsRoomInfo_Available(int nRatingInfo_Updated) {
		this.isRoomInfo_Available = nRatingInfo_Updated;
	}

	private void setIsGame_Started(int isGameStarted) {
		this.isGame_Started = isGameStarted;
	}

	/**
	 * Writes the score as 4 big-endian bytes into bScore, which RoomInfoRequestTask reads back
	 * with getInt.
	 */
	public void setScore(int nScore) {
		System.arraycopy(ByteBuffer.allocate(4).putInt(nScore).array(), 0,
				bScore, 0, 4);
	}

	public void setFinalScore(int nScore) {
		System.arraycopy(ByteBuffer.allocate(4).putInt(nScore).array(), 0,
				bFinalScore, 0, 4);
	}

	public void setFinalSubScore(int nFinalSubScore) {
		this.nFinalSubScore = nFinalSubScore;
	}

	private void setIsGame_Finished(int isGame_Finished) {
		this.isGame_Finished = isGame_Finished;
	}

	private void setIsFinalUpdates_Finished(int isScoreUpdated) {
		this.isFinalUpdates_Finished = isScoreUpdated;
	}

	public void setIsfnFinished(int isfnFinished) {
		this.isfnFinished = isfnFinished;
	}

}
