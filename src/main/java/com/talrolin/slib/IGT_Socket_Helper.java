/*
 * Builds fixed-layout, big-endian request packets for a game room server and parses its join and
 * room info replies into reply objects and per-slot arrays. Each doSerialise method fills a
 * request object, then writes a message id, the buffer's full length and 4-byte fields at fixed
 * offsets into a byte array kept for that request. The join reply parser moves the embedded room
 * info reply to the start of bReadBuff and hands it to the room info parser. That parser reads a
 * 16-byte header, then fills player slots from 64-byte blocks and ranks them by score. The scratch
 * buffers, the read cursor and the reply objects are shared fields, so calls on one instance must
 * not overlap.
 */
package com.talrolin.slib;

import java.nio.ByteBuffer;
import java.util.Arrays;

 class IGT_Socket_Helper 
{
	
	
	
	/**
	 * Zero-padded 32-byte name scratch shared by the join serialiser and the room info parser,
	 * each of which clears it before use.
	 */
	private  byte[] 			bPlayerNameBuff = new byte[32]; // Player Name Buffer
	/**
	 * A reply must sit here starting at offset 0 before a deserialise method runs; the join parser
	 * rewrites its contents.
	 */
	protected byte[] 			bReadBuff		= new byte[1024]; // Read Buffer
	/**
	 * 70 bytes; the join serialiser writes offsets 0 to 63 only, so bytes 64 to 69 are never
	 * written by this class.
	 */
	protected byte[]                        bSend_Join_Req_Buff
										= new byte[70];
	
	
	/**
	 * Shared by the room info and final score requests; 35 bytes, with fields ending at offset 31.
	 */
	protected byte[] 			bSend_RoomInfo_Req_Buff
										= new byte[35];
	
	/**
	 * 40 bytes; the game finish fields end at offset 31.
	 */
	protected byte[] 			bSend_GameFinish_Req_Buff
										= new byte[40];
	/**
	 * 35 bytes; the update rating fields end at offset 27.
	 */
	protected byte[] bSend_UpdateRating_Info_Req_Buff
				= new byte[35];
				
	/**
	 * Every parser copies one 4-byte big-endian value here and reads it back with ByteBuffer.wrap,
	 * which uses big-endian order by default.
	 */
	protected byte[] 			tempInt			= new byte[4]; // Temp Int Buffer

	/**
	 * nReqTime holds the seconds value written into the latest room info request.
	 */
	protected int 				nSizeRed,nReqTime; // Size received from socket
	private  String                     strName;
	/**
	 * Indexed by the player slot in the reply; slots past the current player count keep names from
	 * earlier replies.
	 */
	protected String[] 					strPlayerNames
										= new String[10]; // Player Names
	/**
	 * Set from offset 690 of the join reply.
	 */
	protected int					ServerID = 0 ;
	/**
	 * After doSort_RoomInfo, entry 0 holds the slot with the highest score, entry 1 the next, and
	 * so on.
	 */
	protected int[]				    nRankList
										= new int[10];
	protected int					nActivePlayers;
	/**
	 * Read cursor into bReadBuff; the room info parser resets it to 0, leaves it at 16 after the
	 * header and advances it 64 per player.
	 */
	protected int					ncurRecvBuffPos =0; 
	/**
	 * Player type from offset 48 of each player block, kept here rather than in the player object.
	 */
	protected int[]					nPlayerType	= new int[10];
	protected int[]					nPlayingAgain
										= new int[10];
	private IGT_SOCK_MSG_IN_JOINROOM 
									JoinRoom_Req_Obj
										= new  IGT_SOCK_MSG_IN_JOINROOM();
	private IGT_SOCK_MSG_IN_ROOMINFO
									RoomInfo_Req_Obj 
										= new IGT_SOCK_MSG_IN_ROOMINFO();
	private IGT_SOCK_MSG_IN_GAMEFINISH
									GameFinish_Req_Obj 
										= new IGT_SOCK_MSG_IN_GAMEFINISH();
	private IGT_SOCK_MSG_IN_UPDATERATING_INFO UpdateRating_Req_obj = new IGT_SOCK_MSG_IN_UPDATERATING_INFO();
	protected IGT_SOCK_MSG_OUT_JOINROOM_REPLY
									JoinRoom_Reply_Obj 
										= new IGT_SOCK_MSG_OUT_JOINROOM_REPLY();
	protected IGT_SOCK_MSG_OUT_ROOMINFO_REPLY
									RoomInfo_Reply_Obj 
										= new IGT_SOCK_MSG_OUT_ROOMINFO_REPLY();
	protected IGT_SOCK_MSG_OUT_GAMEFINISH_REPLY
									GameFinish_Reply_Obj
										= new IGT_SOCK_MSG_OUT_GAMEFINISH_REPLY();
	/**
	 * Fills the join object, then lays out id 1, size 70, player id at 8, the name at 12 to 43,
	 * then rating, game time, mode, sub mode and type at 44, 48, 52, 56 and 60.
	 */
	protected void doSerialise_JoinRoom_Req(
	        int nPlayerId,char[] cPlayerName,int nRating,
			int nGameTime,int
			nGameMode,int nGameSubMode,int nGameType)
	{

		JoinRoom_Req_Obj.msgHdr.nMsgId 
		                            = 1;
		
		// The size field carries the full buffer length of 70, not the 64 bytes actually written.
		JoinRoom_Req_Obj.msgHdr.nMsgSize 
		                            = this.bSend_Join_Req_Buff.length ;
		JoinRoom_Req_Obj.nRating 	= nRating ;

		JoinRoom_Req_Obj.nPlayerId 	
									= nPlayerId ;

		JoinRoom_Req_Obj.cPlayerName	 
									= cPlayerName;

		JoinRoom_Req_Obj.nGameTime 	
									= nGameTime ;

		JoinRoom_Req_Obj.nGameMode	
									= nGameMode ;

		JoinRoom_Req_Obj.nGameSubMode  
									= nGameSubMode;

		JoinRoom_Req_Obj.nGameType 	
									= nGameType ;

		// Clearing first means a name shorter than the previous one leaves no old bytes; unused
		// bytes act as zero padding.
		Arrays.fill(bPlayerNameBuff,(byte)0);
		// Each char is narrowed to its low 8 bits; the name must be at most 32 chars, or indexing
		// past the 32-byte buffer throws ArrayIndexOutOfBoundsException.
		for (int idx = 0 ;idx < JoinRoom_Req_Obj.cPlayerName.length;idx++)
		{
			bPlayerNameBuff[idx]	
									= (byte) JoinRoom_Req_Obj.cPlayerName[idx] ;
		}
		
		// allocate(4).putInt yields the int's four bytes in big-endian order, for example 300
		// becomes 00 00 01 2C, copied here to offset 0.
		System.arraycopy(
				ByteBuffer.allocate(4).
				               putInt(JoinRoom_Req_Obj.msgHdr.nMsgId).array(),
				              0,
				                             bSend_Join_Req_Buff,
				0,
				4);

			System.arraycopy(
				ByteBuffer.allocate(4).
				              putInt(JoinRoom_Req_Obj.msgHdr.nMsgSize).array(),
				0,
				bSend_Join_Req_Buff, 
				4,
				4);

			
			System.arraycopy(
				ByteBuffer.allocate(4).
				                putInt(JoinRoom_Req_Obj.nPlayerId).array(),
				0,
				bSend_Join_Req_Buff, 
				8, 
				4);

			// The name takes the full 32 bytes at 12 to 43, so the rating starts at 44.
			System.arraycopy(bPlayerNameBuff, 
				0,
				bSend_Join_Req_Buff, 
				12,
				32);

				System.arraycopy(
					ByteBuffer.allocate(4).
					              putInt(JoinRoom_Req_Obj.nRating).array(), 
					0,
					bSend_Join_Req_Buff, 
					44, 
					4);

				System.arraycopy(
					ByteBuffer.allocate(4).
					            putInt(JoinRoom_Req_Obj.nGameTime).array(), 
					0,
					bSend_Join_Req_Buff,
					48, 
					4);

				System.arraycopy(
					ByteBuffer.allocate(4).
					 putInt(JoinRoom_Req_Obj.nGameMode).array(), 
					0,
					bSend_Join_Req_Buff,	
					52, 
					4);

				System.arraycopy(
					ByteBuffer.allocate(4).
					        putInt(JoinRoom_Req_Obj.nGameSubMode).array(), 
					0,
					bSend_Join_Req_Buff,
					56,
					4);

				System.arraycopy(
					ByteBuffer.allocate(4).
					 putInt(JoinRoom_Req_Obj.nGameType).array(), 
					0,
					bSend_Join_Req_Buff,
					60,
					4);
					
		
	}
	/**
	 * Writes id 2 and size 35, then player id, current room id, room index, position, score and a
	 * request time at offsets 8 through 28.
	 */
	protected void doSerialise_RoomInfo_Req(int nPlayerId,int nCurrentRoomId, int nRoomIdx
		,int nPosition, int nScore)
	{
		RoomInfo_Req_Obj.msgHdr.nMsgId = 2;
		RoomInfo_Req_Obj.msgHdr.nMsgSize = bSend_RoomInfo_Req_Buff.length ;
		RoomInfo_Req_Obj.nCurrentRoomId = nCurrentRoomId;
		RoomInfo_Req_Obj.nRoomIdx		= nRoomIdx ;
		RoomInfo_Req_Obj.nPosition		= nPosition ;
		RoomInfo_Req_Obj.nPlayerId  	= nPlayerId ;
		RoomInfo_Req_Obj.nScore			= nScore  ;
		// Adding 500 before dividing rounds to the nearest second: 12,345,678 ms becomes
		// 12,346,178 and then 12,346 s; the result is cast to int.
		int nTime = (int)((System.currentTimeMillis() + 500) / 1000);
        RoomInfo_Req_Obj.ReqTime     	= nTime;
        nReqTime=nTime;
        System.arraycopy(
        		ByteBuffer.allocate(4).
        		             putInt(RoomInfo_Req_Obj.msgHdr.nMsgId).array(), 0, 
        		                                              bSend_RoomInfo_Req_Buff, 0, 
        		                                             4);
         System.arraycopy(
        		ByteBuffer.allocate(4).
        				putInt(RoomInfo_Req_Obj.msgHdr.nMsgSize).array(),
        				0,
        					bSend_RoomInfo_Req_Buff, 4,
        					4);
         System.arraycopy(
        		 ByteBuffer.allocate(4).
        				 putInt(nPlayerId).array(), 
        				 0,
        				 bSend_RoomInfo_Req_Buff,
        				 8,
        				 4);
        
          System.arraycopy(
        		 ByteBuffer.allocate(4).
        				 putInt(nCurrentRoomId).array(), 
        				 0,
        				 bSend_RoomInfo_Req_Buff, 
        				 12,
        				 4);
          System.arraycopy(
        		  ByteBuffer.allocate(4).
        				  putInt(nRoomIdx).array(), 
        				  0,
        				  bSend_RoomInfo_Req_Buff, 
        				  16,
        				  4);
          System.arraycopy(
        		  ByteBuffer.allocate(4).
        				  putInt(nPosition).array(), 
        				  0, 
        				  bSend_RoomInfo_Req_Buff,
        				  20,
        			4);
          System.arraycopy(ByteBuffer.allocate(4).
        		  putInt(nScore).array(),0,
        	                           bSend_RoomInfo_Req_Buff,
        	                           24,
        	                           4);
        System.arraycopy(
        		ByteBuffer.allocate(4).
        		 putInt(nTime).array(),
        		 0,
                   bSend_RoomInfo_Req_Buff,
                   28,
                   4);
   		}
	/**
	 * Reuses the room info object and buffer with id 4 and the same offsets 0 to 27, but does not
	 * write offset 28, so those bytes keep the time from the latest doSerialise_RoomInfo_Req call,
	 * or zero if none ran.
	 */
	protected void doSerialise_FinalScore_Req(int nPlayerId,int nCurrentRoomId, 
			int nRoomIdx,int nPosition, int nScore)
	{
		RoomInfo_Req_Obj.msgHdr.nMsgId 
		                             = 4;
		RoomInfo_Req_Obj.msgHdr.nMsgSize = bSend_RoomInfo_Req_Buff.length;
		RoomInfo_Req_Obj.nCurrentRoomId = nCurrentRoomId;
		RoomInfo_Req_Obj.nRoomIdx 	= nRoomIdx ;
		RoomInfo_Req_Obj.nPosition	= nPosition ;
		RoomInfo_Req_Obj.nPlayerId 	= nPlayerId ;
		RoomInfo_Req_Obj.nScore		= nScore ;
		 System.arraycopy(ByteBuffer.allocate(4).
					putInt(RoomInfo_Req_Obj.msgHdr.nMsgId).array(), 
						0, 
						bSend_RoomInfo_Req_Buff, 0,
			             4);
				System.arraycopy(ByteBuffer.allocate(4).
							putInt(RoomInfo_Req_Obj.msgHdr.nMsgSize).array(), 
							0, 
							bSend_RoomInfo_Req_Buff, 4,
							4);
				System.arraycopy(ByteBuffer.allocate(4).
						putInt(nPlayerId).array(), 
									0,
								bSend_RoomInfo_Req_Buff, 
								 8,
								4);
				System.arraycopy(ByteBuffer.allocate(4).
						putInt(nCurrentRoomId).array(), 
						0,
						bSend_RoomInfo_Req_Buff, 
						12,
						4);
				 System.arraycopy(
			        		  ByteBuffer.allocate(4).
			        				  putInt(nRoomIdx).array(), 
			        				  0, 
			        				  bSend_RoomInfo_Req_Buff, 
			        				  16,
			        				  4);
				 System.arraycopy(ByteBuffer.allocate(4).
							putInt(nPosition).array(), 
							0,
							bSend_RoomInfo_Req_Buff,
							20,
							4);
				 
				 System.arraycopy(ByteBuffer.allocate(4).
							putInt(nScore).array(), 
							0, 
							bSend_RoomInfo_Req_Buff,
							24,
							4);           
	}
	/**
	 * Id 5, size 35; the player id is written at offset 8 but not stored in the object, and the
	 * rating takes offset 24.
	 */
	protected void doSerialise_UpdateRating_Info_Request(int nPlayerId,int nCurrentRoomId, 
			int nRoomIdx,int nPosition, int nRating)
	{
		UpdateRating_Req_obj.msgHdr.nMsgId = 
				5;
		UpdateRating_Req_obj.msgHdr.nMsgSize = 
				this.bSend_UpdateRating_Info_Req_Buff.length ;
		UpdateRating_Req_obj.nCurrentRoomId = nCurrentRoomId ;
		UpdateRating_Req_obj.nRoomIdx 		= nRoomIdx ;
		UpdateRating_Req_obj.nPosition		= nPosition ;
		UpdateRating_Req_obj.nRating  		= nRating ;
		System.arraycopy(
				ByteBuffer.allocate(4).
				      putInt(UpdateRating_Req_obj.msgHdr.nMsgId).array(), 
				                     0,
				                                 bSend_UpdateRating_Info_Req_Buff, 
				                           0, 
				                           4);
		
		System.arraycopy(
				ByteBuffer.allocate(4).
				        putInt(UpdateRating_Req_obj.msgHdr.nMsgSize).array(), 
				       0, 
				       bSend_UpdateRating_Info_Req_Buff, 
				       4, 
				       4);
		
		System.arraycopy(
				ByteBuffer.allocate(4).
				        putInt(nPlayerId).array(), 
				           0, 
				           bSend_UpdateRating_Info_Req_Buff,
				           8, 
				           4);
		
		System.arraycopy(
				ByteBuffer.allocate(4).
				         putInt(nCurrentRoomId).array(), 
				               0, 
				               bSend_UpdateRating_Info_Req_Buff, 
				               12, 
				               4);
		
		System.arraycopy(
				ByteBuffer.allocate(4).
				        putInt(nRoomIdx).array(), 
				        0, 
				        bSend_UpdateRating_Info_Req_Buff,
				             16,
				                                          4);
		
		System.arraycopy(
				ByteBuffer.allocate(4).
				        putInt(nPosition).array(),
				        0, 
				        bSend_UpdateRating_Info_Req_Buff, 
				         20,
				         4);
		
		System.arraycopy(
				ByteBuffer.allocate(4).
				    putInt(nRating).array(), 
				        0, 
				        bSend_UpdateRating_Info_Req_Buff, 
				       24, 
				       4);
		
	}
	/**
	 * Id 3, size 40; player id, current room id, room index, position, final score and sub score
	 * go to offsets 8 through 28.
	 */
	protected void doSerialise_GameFinish_Req(int nPlayerId,int nCurrentRoomId, 
			int nRoomIdx,int nPosition, int nFinalScore,int nFinalSubScore)
	{
		GameFinish_Req_Obj.msgHdr.nMsgId 
		                 = 3;
		GameFinish_Req_Obj.msgHdr.nMsgSize 
		                  = bSend_GameFinish_Req_Buff.length;
		GameFinish_Req_Obj.nPlayerId 	= nPlayerId ;
		GameFinish_Req_Obj.nCurrentRoomId = nCurrentRoomId;
		GameFinish_Req_Obj.nFinalScore	= nFinalScore;
		GameFinish_Req_Obj.nFinalSubScore 
										= nFinalSubScore;
		GameFinish_Req_Obj.nPosition	= nPosition ;
		GameFinish_Req_Obj.nRoomIdx	 	= nRoomIdx	; 
				System.arraycopy(
		        		ByteBuffer.allocate(4).
		        		             putInt(GameFinish_Req_Obj.msgHdr.nMsgId).array(), 
		        		             0,
		                               bSend_GameFinish_Req_Buff, 
		                               0, 
		                               4);
		         System.arraycopy(
		        		ByteBuffer.allocate(4).
		        				putInt(GameFinish_Req_Obj.msgHdr.nMsgSize).array(),
		        				0,
		        					bSend_GameFinish_Req_Buff,
		        					4,
		        					4);
		         System.arraycopy(
		        		 ByteBuffer.allocate(4).
		        				 putInt(nPlayerId).array(), 
		        				 0,
		        				 bSend_GameFinish_Req_Buff, 
		        				 8,
		        				 4);
		        
		          System.arraycopy(
		        		 ByteBuffer.allocate(4).
		        				 putInt(GameFinish_Req_Obj.nCurrentRoomId).array(), 
		        				 0,
		        				 bSend_GameFinish_Req_Buff,
		        				 12,
		        				 4);
		          System.arraycopy(
		        		  ByteBuffer.allocate(4).
		        				  putInt(GameFinish_Req_Obj.nRoomIdx).array(), 
		        				  0, 
		        				  bSend_GameFinish_Req_Buff, 
		        				  16,
		        				  4);
		          System.arraycopy(
		        		  ByteBuffer.allocate(4).
		        				  putInt(GameFinish_Req_Obj.nPosition).array(), 
		        				  0, 
		        				  bSend_GameFinish_Req_Buff,
		        				  20,
		        				  4);
		          System.arraycopy(
		        		  ByteBuffer.allocate(4).
		        				  putInt(GameFinish_Req_Obj.nFinalScore).array(),
		        				  0, 
		        				          bSend_GameFinish_Req_Buff,
		        				  24,
		        				  4);
		          System.arraycopy(
		        		  ByteBuffer.allocate(4).
		        				  putInt(GameFinish_Req_Obj.nFinalSubScore).array(), 
		        				  0, 
		        				  bSend_GameFinish_Req_Buff,
		        				  28,
		        				  4);		
		
	}
	/**
	 * Join reply layout: id at 0, size at 4, room index at 8, unique room id at 12, position at
	 * 16, an embedded room info reply at 20 to 689, and the server id at 690.
	 */
	protected void doDeserialise_JoinRoom_Resp()
	{
		byte[] bTempBuff = new byte[1024];
		
		System.arraycopy(bReadBuff, 
				0, 
				tempInt, 
				0, 
				4);
				JoinRoom_Reply_Obj.msgHdr.nMsgId = ByteBuffer.wrap(tempInt).
				                      getInt(); 
				
				System.arraycopy(bReadBuff, 
					4, 
					tempInt, 
					0, 
					4);
				JoinRoom_Reply_Obj.msgHdr.nMsgSize = ByteBuffer.wrap(tempInt).
				                                   getInt(); 
				
				System.arraycopy(bReadBuff, 
					8, 
					tempInt, 
					0, 
					4);
				JoinRoom_Reply_Obj.nRoomIdx = ByteBuffer.wrap(tempInt).
				                                    getInt(); 
		
				System.arraycopy(bReadBuff, 
					12, 
					tempInt, 
					0, 
					4);
				JoinRoom_Reply_Obj.nUniqueRoomId = ByteBuffer.wrap(tempInt).
				                                              getInt(); 
				
				System.arraycopy(bReadBuff, 
					16, 
					tempInt, 
					0, 
					4);
				JoinRoom_Reply_Obj.nPosition = ByteBuffer.wrap(tempInt).
				                                        getInt(); 
				
				// The embedded room info reply follows the join reply header
				System.arraycopy(bReadBuff, 
					20, 
				       	bTempBuff, 
					0, 
					670);
				// 690 equals 20 plus 670, so the server id directly follows the embedded reply; it
				// must be read before bReadBuff is cleared below.
				System.arraycopy(bReadBuff, 
						690, 
					       	tempInt, 
						0, 
						4);
				ServerID = ByteBuffer.wrap(tempInt).
						getInt(); 
				// The room info parser always starts at offset 0, so the embedded bytes are moved
				// there; every byte past 670 becomes zero.
				Arrays.fill(bReadBuff,(byte) 0);
				System.arraycopy(bTempBuff, 
						0, 
					       	bReadBuff, 
						0, 
						670);
				// The join reply thus ends by filling the room reply, names and ranks whenever the
				// embedded id is 4.
				doDeserialise_RoomInfo_Resp();

	}
	/**
	 * Parses a header of four ints: id, size, player count and game status.
	 */
	protected void doDeserialise_RoomInfo_Resp()
	{
		System.arraycopy(this.bReadBuff, 0, 
				this.bReadBuff, 0, 
				this.bReadBuff.length);
				// The cursor restarts at 0 and ends at 16 after the header, where the first player
				// block begins.
				ncurRecvBuffPos = 0 ;
				
				System.arraycopy(
						this.bReadBuff,
						ncurRecvBuffPos,
						this.tempInt,
						0,
						4);
				ncurRecvBuffPos += 4;
				RoomInfo_Reply_Obj.msgHdr.nMsgId = ByteBuffer.wrap(this.tempInt).
					                      getInt(); 
				
				System.arraycopy(
						this.bReadBuff,
						ncurRecvBuffPos, 
						this.tempInt, 
						0, 
						4);
				ncurRecvBuffPos += 4;
				RoomInfo_Reply_Obj.msgHdr.nMsgSize = ByteBuffer.wrap(this.tempInt).
				                                   getInt(); 
				
				System.arraycopy(
						this.bReadBuff,
						ncurRecvBuffPos, 
						this.tempInt, 
						0, 
						4);
				ncurRecvBuffPos+=4;
				RoomInfo_Reply_Obj.nNumPlayers = ByteBuffer.wrap(this.tempInt).
				                                    getInt(); 
				
				System.arraycopy(
						this.bReadBuff, 
						ncurRecvBuffPos, 
						this.tempInt, 
						0, 
						4);
				ncurRecvBuffPos+=4;
				RoomInfo_Reply_Obj.nGameStatus = ByteBuffer.wrap(this.tempInt).
				                                    getInt(); 
				

				// Id 4 fills the player slots and ranks them, ids 8 and 9 call the hooks, and any
				// other id leaves player data and ranks unchanged.
				switch(RoomInfo_Reply_Obj.msgHdr.nMsgId)
				{
					case 4:
							// Parsing must come first because the sort reads the scores it stores.
							setValues_from_RoomInfo_Reply();
							doSort_RoomInfo();
			
					break;
					case 8:
		            			doPlayerId_Not_Found();
		            break;
					case 9: 
							doRoomId_Not_Found();
					break;
								
				}
			}
	/**
	 * Does nothing here; being protected, a subclass can override it to react to reply id 8.
	 */
	protected void doPlayerId_Not_Found()
	{
	}
	/**
	 * Does nothing here; being protected, a subclass can override it to react to reply id 9.
	 */
	protected void doRoomId_Not_Found()
	{
	}
// Read each player's info block from the room info reply
	protected void setValues_from_RoomInfo_Reply()
	{
		// Any exception is printed and swallowed, so slots parsed before the failure keep their
		// new values and later slots keep old ones.
		try
		{ 
			// A count outside 1 to 10 skips parsing entirely, matching the 10-slot arrays.
			if (RoomInfo_Reply_Obj.nNumPlayers > 0 && RoomInfo_Reply_Obj.nNumPlayers <= 10)
			{
				
				for (int nPlayerIdx = 0; nPlayerIdx < RoomInfo_Reply_Obj.nNumPlayers; ++nPlayerIdx)
				{
					byte[] tempBuff 		 = new byte[100];
					Arrays.fill(tempBuff,(byte) 0) ;
					Arrays.fill(bPlayerNameBuff, (byte)'\0');
					if (RoomInfo_Reply_Obj.PlayerObj[nPlayerIdx] == null)
					{
						RoomInfo_Reply_Obj.PlayerObj[nPlayerIdx] = new IGT_SOCK_MSG_OUT_PLAYER_INFO();
					}
					// Player i's block starts at 16 plus 64 times i; for i = 2 it starts at 144,
					// with the rating at 176. Ten players end at offset 655, inside the 670 bytes
					// the join parser copies.
					System.arraycopy(this.bReadBuff, 
						this.ncurRecvBuffPos, 
						tempBuff, 
						0, 
						64);
					ncurRecvBuffPos+= 64 ;
					
					System.arraycopy(tempBuff, 
						0
						, bPlayerNameBuff, 
						0, 
						32	);
					// Block offsets: name 0 to 31, rating 32, score 36, status 40, sub score 44,
					// type 48, start time 52; bytes 56 to 63 are skipped.
					System.arraycopy(
							tempBuff, 
							32,
							tempInt, 
							0, 
							4);
					
					RoomInfo_Reply_Obj.PlayerObj[nPlayerIdx].nRating 
										=	ByteBuffer.wrap(tempInt).getInt();
					System.arraycopy(
							tempBuff, 
							36,
							tempInt, 
							0,
							4);
					RoomInfo_Reply_Obj.PlayerObj[nPlayerIdx].nScore =	ByteBuffer.wrap(tempInt).getInt();
					System.arraycopy(
							tempBuff,
							40,
							tempInt, 
							0,4);
					RoomInfo_Reply_Obj.PlayerObj[nPlayerIdx].nStatus =	ByteBuffer.
					                                         wrap(tempInt).getInt();
					System.arraycopy(
							tempBuff, 
							44,
							tempInt, 
							0, 
							4);
					RoomInfo_Reply_Obj.PlayerObj[nPlayerIdx].nSubScore =	ByteBuffer.wrap(tempInt).getInt();
					System.arraycopy(
							tempBuff, 
							48,
							tempInt,
							0,
							4);
					nPlayerType[nPlayerIdx] =	ByteBuffer.wrap(tempInt).getInt();
					System.arraycopy(tempBuff, 
							52,
							tempInt, 
							0, 
							4);
					RoomInfo_Reply_Obj.PlayerObj[nPlayerIdx].nStartTime =	ByteBuffer.wrap(tempInt).getInt();
					
					strName = "";
					for (int nCharIdx = 0; (nCharIdx < bPlayerNameBuff.length)
						&& ((char)bPlayerNameBuff[nCharIdx] != '\0'); 
						++nCharIdx)

						strName += (char)bPlayerNameBuff[nCharIdx] ;

					// Check for non-valid cPlayerName characters
					strName = strName.trim();
					// The loop caps names at 32 chars, so only a name that still fills all 32
					// after trimming is cut, and it is cut to 20 chars.
					if (strName.length() >= 32)
						strName = strName.substring(0, 20);
					strName = strName.replaceAll("[^\\p{ASCII}]", ""); // Strip non-ASCII characters
					strName = strName.trim();

					// The cleaned name is stored both in the slot array and as chars in the player
					// object.
					strPlayerNames[nPlayerIdx] = strName ;
					RoomInfo_Reply_Obj.PlayerObj[nPlayerIdx].
					           cPlayerName   = strPlayerNames[nPlayerIdx].toCharArray();
				}			 
			}				 	
		}
		 catch(Exception ex)
		{
			ex.printStackTrace();
		}	   
	}
	/**
	 * Parses nothing; the game finish reply object is left unchanged.
	 */
	protected void doDeserialise_GameFinish_Resp()
	{
		
		
	}
	protected void doSort_RoomInfo()
	{
		 // The ranks start as the identity 0 to 9, so with a count outside 1 to 10, or in the
		 // slots past the count, each entry equals its own index.
		 int i = 0, temp = 0;
		
		  
		try
		{
			// Pre-set
			for (i = 0; i < 10; ++i)
				nRankList[i] = i;
			
			if (RoomInfo_Reply_Obj.nNumPlayers > 0 && RoomInfo_Reply_Obj.nNumPlayers <= 10)
			{
				// Exchange sort in descending order of score, swapping only when strictly lower.
				// For scores 5, 9 and 7, nRankList goes from 0,1,2 to 1,0,2 and then to 1,2,0.
				for (i = 0; i < RoomInfo_Reply_Obj.nNumPlayers; ++i)
				{
					for (int j = i + 1; j < RoomInfo_Reply_Obj.nNumPlayers; ++j)
					{
						// Scores are compared through nRankList, so PlayerObj keeps its slot order
						// and only the index list moves.
						if (RoomInfo_Reply_Obj.PlayerObj[nRankList[i]].nScore 
								< RoomInfo_Reply_Obj.PlayerObj[nRankList[j]].nScore)
						{
							temp = nRankList[i];
							nRankList[i] = nRankList[j];
							nRankList[j] = temp;
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
