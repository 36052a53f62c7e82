package com.talvivan.rcp;

/**
 * Builds RCP command frames in rcp.packet. Each builder calls startEncodePacket with packet type
 * 0x00, a command code and the payload length, writes the payload from offset 5, then calls
 * endEncodePacket to add length, crc and eop. Failures are printed and reported as a false return.
 */
public class Rcp9200 implements iRcp{

	@Override
	public boolean setReaderPowerManagement(RcpPacket rcp, int sleepmode) 
	{
		boolean res = false;
		int payload_len	= 1;
		
		try
		{
			if (sleepmode == 0 
			||  sleepmode == 1)
			{
				/* add packet type and payload length */
				rcp.startEncodePacket((byte)0x00, 
									  (byte)0x01, 
									  payload_len, true);
				
				/* sleep mode (1 byte) */
				RcpLib.convertIntToByteArray(sleepmode, rcp.packet, 5, 1);
							
				/* add length, crc, and eop */
				rcp.endEncodePacket();
				
				// res is set only after the frame is fully encoded, so false covers both a
				// rejected argument and an encoding failure.
				res = true;
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return res;
	}

	@Override
	public boolean getReaderInfo(RcpPacket rcp, int type) 
	{
		boolean res = true;
		int payload_len	= 1;

		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00,
								  (byte) 0x03, 
								  payload_len, true);
			
			/* info type (1 byte) */
			RcpLib.convertIntToByteArray(type, rcp.packet, 5, 1);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		return res;
	}
	
	@Override
	public boolean getRegion(RcpPacket rcp)
	{
		boolean res = true;
		int payload_len	= 0;

		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00,
								  (byte) 0x06, 
								  payload_len, true);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}

	@Override
	public boolean setRegion(RcpPacket rcp, int region) 
	{
		boolean res = false;
		int payload_len	= 1;
		
		try{
			// Only these region codes are accepted; any other value returns false before a frame
			// is started.
			if (region == 0x11 
					||  region == 0x21
					||	region == 0x31
					||	region == 0x41	
					||	region == 0x51
					||	region == 0x52)
				{
					/* add packet type and payload length */
					rcp.startEncodePacket((byte)0x00, 
										  (byte)0x07, 
										  payload_len, true);
					
					/* region (1 byte) */
					RcpLib.convertIntToByteArray(region, rcp.packet, 5, 1);
								
					/* add length, crc, and eop */
					rcp.endEncodePacket();
					
					res = true;
				}
				else
				{
					RcpException exception = new RcpException("invalid argument", (byte)0x02);
					throw exception;
				}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return res;		
	}
	
	@Override
	public boolean resetReader(RcpPacket rcp) 
	{
		boolean res = true;
		int payload_len	= 0;

		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00, 
								  (byte) 0x08, 
								  payload_len, true);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}
	
	/*----------------------------------------------------------------------------*/
	@Override
	public boolean getTypeCSelectParam(RcpPacket rcp)
	{
		boolean res = true;
		int payload_len	= 0;

		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00,
								  (byte) 0x0B, 
								  payload_len, 
								  true);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}
	
	@Override
	public boolean setTypeCSelectParam(RcpPacket rcp, RcpTypeCSelect type_c_select)
	{
		boolean res = true;
		int payload_len	= 7;

		// The 7 fixed bytes are: 1 packed flags byte, 4 pointer bytes, 1 mask-length byte and 1
		// truncate byte. The mask follows them, so with a 4-byte mask the payload is 11.
		payload_len	+= type_c_select.length;

		try{

			// The length must equal mask.length so the mask copy fills exactly the payload length
			// already declared.
			if (((type_c_select.target == 0) 
			||   (type_c_select.target == 1)
			||   (type_c_select.target == 2)
			||   (type_c_select.target == 3)
			||   (type_c_select.target == 4))
			&&  ((type_c_select.memoryBank == 0)
			||   (type_c_select.memoryBank == 1)
			||	 (type_c_select.memoryBank == 2)
			||	 (type_c_select.memoryBank == 3))
			&&  ((type_c_select.truncate == 0)
			||   (type_c_select.truncate == 1)) 
			&& 	(type_c_select.length == type_c_select.mask.length))
			{
				/* add packet type and payload length */ 
				rcp.startEncodePacket( (byte) 0x00, 
									  (byte) 0x0C, 
										payload_len, 
										true);

				/* convert TYPE_C_SELECT structure to the data array */

				int temp = 0;

				/* Select parameter contains target, action and memory bank parameters */
				temp = (type_c_select.target << 3) + type_c_select.action;
				// After both shifts, memoryBank sits in the low 2 bits with action above it.
				// Example: target 0, action 1, memoryBank 1 gives ((0 << 3) + 1) << 2 + 1 = 5.
				temp = (temp << 2) + type_c_select.memoryBank;

				RcpLib.convertIntToByteArray(temp, rcp.packet, 5, 1);
				
				/*
				 * Pointer contains 32-bit value specifying the starting bit address within memory bank.
				 */

				RcpLib.convertLongToByteArray(type_c_select.pointer, rcp.packet, 6, 4);


				/*
				 * Mask length (1 byte).
				 */

				RcpLib.convertIntToByteArray(type_c_select.length, rcp.packet, 10, 1);

				/*
				 * Truncate indicates whether Tag should use truncation.
				 */

				temp = (int)(type_c_select.truncate << 7);
				// Truncate is carried in bit 7 of its own byte: 1 gives 0x80 and 0 gives 0x00.
				RcpLib.convertIntToByteArray(temp, rcp.packet, 11, 1);
				/*
				 * Mask is a string of mask bits that the RCP client uses during the Type C Select operation. 
				*/
				RcpLib.copyByteArray(type_c_select.mask, 0, rcp.packet, 12, type_c_select.mask.length);

				/* add length, crc, and eop */
				rcp.endEncodePacket();
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}

	@Override
	public boolean getTypeCQueryParam(RcpPacket rcp)
	{
		boolean res = true;
		int payload_len	= 0;

		try{

			/* add packet type and payload length */
			rcp.startEncodePacket((byte) 0x00, 
								(byte) 0x0D, 
								payload_len, 
								true);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}

	@Override
	public boolean setTypeCQueryParam(RcpPacket rcp, RcpTypeCQuery type_c_query)
	{
		boolean res = true;
		int	payload_len	= 2;

		try{
			// The range checks keep each field within its bit width, so the OR-packing below
			// cannot spill one field into another.
			if (((type_c_query.queryDR == 0) || (type_c_query.queryDR == 1))
			&&  (type_c_query.queryM >= 0 && type_c_query.queryM <= 3)			
			&&  ((type_c_query.trext == 0) || (type_c_query.trext == 1))
			&&  (type_c_query.sel >= 0 && type_c_query.sel <= 3)
			&&  (type_c_query.session >= 0 && type_c_query.session <= 3)
			&&  ((type_c_query.target == 0) || (type_c_query.target == 1))
			&&  (type_c_query.slot_num >= 0 && type_c_query.slot_num <= 15))
			{
				/* add packet type and payload length */
				rcp.startEncodePacket((byte) 0x00, 
									(byte) 0x0E, 
									payload_len, 
									true);

				/* convert RCP_TYPE_C_QUERY_PARAM structure to data array packet */
				
				int temp = 0;

				// Byte layout is DR bit 7, M bits 6..5, TRext bit 4, Sel bits 3..2, Session bits
				// 1..0. Example: DR 1, M 2, TRext 0, Sel 3, Session 1 gives 0x80|0x40|0x0C|0x01 =
				// 0xCD.
				temp = (type_c_query.queryDR << 7) | (type_c_query.queryM << 5) | (type_c_query.trext << 4) | (type_c_query.sel << 2) | type_c_query.session;
				RcpLib.convertIntToByteArray(temp, rcp.packet, 5,1);

				// Target goes in bit 7 and slot_num in bits 6..3, leaving bits 2..0 zero. Example:
				// target 1, slot_num 4 gives 0x80|0x20 = 0xA0.
				temp = (type_c_query.target << 7) | (type_c_query.slot_num << 3);
				RcpLib.convertIntToByteArray(temp, rcp.packet, 6,1);

				/* add length, crc, and eop */
				rcp.endEncodePacket();
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	@Override
	public boolean getCurrChannel(RcpPacket rcp)
	{
		boolean res = true;
		int payload_len	= 0;

		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00, 
								  (byte) 0x11, 
								  payload_len, true);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}

	@Override
	public boolean setCurrChannel(RcpPacket rcp, RcpChannelInfo channel)
	{
		boolean res = true;
		int	payload_len	= 2;

		try{
			// Both values are limited to 0..255 because each is sent as a single byte.
			if (		(channel.channel_num >= 0 && channel.channel_num <= 255)
				&&  	(channel.channel_offset >= 0 && channel.channel_offset <= 255)		)
			{
				/* add packet type and payload length */
				rcp.startEncodePacket((byte) 0x00, 
									(byte) 0x12, 
									payload_len, true);

				/* convert RcpChannelInfo structure to data array packet */
				RcpLib.convertIntToByteArray(channel.channel_num, rcp.packet, 5, 1);
				RcpLib.convertIntToByteArray(channel.channel_offset, rcp.packet, 6, 1);

				/* add length, crc, and eop */
				rcp.endEncodePacket();
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
			
		return res;
	}

	@Override
	public boolean getFhLbtParam(RcpPacket rcp)
	{
		boolean res = true;
		int payload_len	= 0;

		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00, 
								  (byte) 0x13, 
								  payload_len, true);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}
	
	@Override
	public boolean setFhLbtParam(RcpPacket rcp, RcpFhLbtParam fh_lbt_param)
	{
		boolean res = true;
		// 11 bytes = four 2-byte times/levels (readtime, idletime, sensetime, powerlevel) plus
		// three 1-byte mode flags.
		int	payload_len	= 11;

		try{
			// The 2-byte fields are limited to 0..65535 and the mode flags to 0 or 1 to match
			// their encoded widths.
			if (			(fh_lbt_param.readtime >= 0 && fh_lbt_param.readtime <= 65535)
				&&  		(fh_lbt_param.idletime >= 0 && fh_lbt_param.idletime <= 65535)
				&&  		(fh_lbt_param.sensetime >= 0 && fh_lbt_param.sensetime <= 65535)
				&&  		(fh_lbt_param.powerlevel >= 0 && fh_lbt_param.powerlevel <= 65535)
				&&			(fh_lbt_param.fhmode == 1  || fh_lbt_param.fhmode == 0)
				&&			(fh_lbt_param.lbtmode == 1 || fh_lbt_param.lbtmode == 0)
				&&			(fh_lbt_param.cwmode == 1  || fh_lbt_param.cwmode == 0) )
			{
				/* add packet type and payload length */
				rcp.startEncodePacket((byte) 0x00, 
									(byte) 0x14, 
									payload_len, true);

				/* convert RcpFhLbtParam structure to data array packet */
				RcpLib.convertIntToByteArray(fh_lbt_param.readtime, rcp.packet,  5, 2);
				RcpLib.convertIntToByteArray(fh_lbt_param.idletime, rcp.packet,  7, 2);
				RcpLib.convertIntToByteArray(fh_lbt_param.sensetime, rcp.packet, 9, 2);
				RcpLib.convertIntToByteArray(fh_lbt_param.powerlevel,rcp.packet, 11, 2);
				RcpLib.convertIntToByteArray(fh_lbt_param.fhmode,    rcp.packet, 13, 1);
				RcpLib.convertIntToByteArray(fh_lbt_param.lbtmode,   rcp.packet, 14, 1);
				RcpLib.convertIntToByteArray(fh_lbt_param.cwmode,    rcp.packet, 15, 1);
				
				/* add length, crc, and eop */
				rcp.endEncodePacket();
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}
	
	/*----------------------------------------------------------------------------*/
	@Override
	public boolean getOutputPowerLevel(RcpPacket rcp) 
	{
		boolean res = true;
		int payload_len	= 0;

		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00, 
								  (byte) 0xB3, 
								  payload_len, true);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}
	
	@Override
	public boolean setOutputPowerLevel(RcpPacket rcp, byte power_level) 
	{
		boolean res = true;
		int payload_len	= 2;
		// The first payload byte is a zero RFU byte and the power level is the second.
		byte temp[]		= {0x00, (byte)power_level};

		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00, 
								  (byte) 0xB2, 
								  payload_len, true);
			
			/* RFU 1 byte + Power level 1 byte */
			RcpLib.copyByteArray(temp, 0, rcp.packet, 5, temp.length);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}
	
	/*----------------------------------------------------------------------------*/	
	@Override
	public boolean setRfCw(RcpPacket rcp, int control)
	{
		boolean res = false;
		int payload_len	= 1;

		try
		{
			/* check mode value */
			if (control == 0xFF || control == 0x00)
			{
				/* add a packet type and a payload length */
				rcp.startEncodePacket((byte)0x00,
										(byte)0x17,
										payload_len, true);
				/* Add control */
				RcpLib.convertIntToByteArray(control, rcp.packet, 5, 1);
				
				/* add length, crc, and eop */
				rcp.endEncodePacket();
				
				res = true;
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return res;		
	}	

	@Override
	public boolean ReadTypeCUserData(RcpPacket rcp, RcpTypeCTag tag)
	{
		boolean res = true;
		int payload_len = -1;

		try
		{
			// epc_length must not exceed epc.length so the copy below stays inside the source
			// array.
			if (		(tag.epc_length >= 0 && tag.epc_length <= 65535)
					&&  ((tag.epc_length) <= tag.epc.length)			)
			{
				// 6 bytes = 2 EPC-length bytes + 2 start-address bytes + 2 data-length bytes, with
				// the EPC between them. Example: a 12-byte EPC gives 18.
				payload_len	= 6 + (tag.epc_length);

				/* make command packet */
				rcp.startEncodePacket((byte)0x00,
										(byte)0x24,
										 payload_len, true);
				RcpLib.convertIntToByteArray((tag.epc_length), rcp.packet, 5, 2);

				/* tag epc */
				RcpLib.copyByteArray(tag.epc, 0, rcp.packet, 5 + 2, (tag.epc_length));

				RcpLib.convertIntToByteArray(tag.start_address, rcp.packet, 5 + 2 + (tag.epc_length), 2);
				RcpLib.convertIntToByteArray(tag.data_length, 	rcp.packet, 5 + 2 + (tag.epc_length) + 2, 2);

				/* add length, crc, and eop */
				rcp.endEncodePacket();
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}
	
	@Override
	public boolean readFromTagMemory(RcpPacket rcp, RcpTypeCTag tag)
	{
		boolean res = true;
		int payload_len = -1;

		try
		{
			// password is checked against 0..0xFFFFFFFF because it is sent as 4 bytes; the other
			// limits match their 1- and 2-byte encodings.
			if (		(tag.password >= 0 && tag.password <= 0xFFFFFFFFL)
					&&  (tag.epc_length >= 0 && tag.epc_length <= 65535)
					&&  (tag.memory_bank == 0  || tag.memory_bank == 1 
					||   tag.memory_bank == 2  || tag.memory_bank == 3)
					&&  (tag.start_address >= 0 && tag.start_address <= 65535)
					&&  (tag.data_length >= 0 && tag.data_length <= 65535)
					&&  ((tag.epc_length) <= tag.epc.length) 											)
			{
				// cnt_offset tracks the write position because the EPC has variable length and
				// shifts every field after it.
				int cnt_offset = 5;

				// 11 bytes = 4 password + 2 EPC length + 1 memory bank + 2 start address + 2 data
				// length, plus the EPC. Example: a 12-byte EPC gives 23.
				payload_len	= 11 + (tag.epc_length);

				/* make command packet */
				rcp.startEncodePacket((byte)0x00,
										(byte)0x29,
										 payload_len, true);

				RcpLib.convertLongToByteArray(tag.password, rcp.packet, cnt_offset, 4);
				cnt_offset+=4;

				RcpLib.convertIntToByteArray((tag.epc_length), rcp.packet, cnt_offset, 2);
				cnt_offset+=2;

				/* tag epc */
				RcpLib.copyByteArray(tag.epc, 0, rcp.packet, cnt_offset, (tag.epc_length));
				cnt_offset+=(tag.epc_length);

				RcpLib.convertIntToByteArray(tag.memory_bank, rcp.packet, cnt_offset, 1);
				cnt_offset+=1;
				
				RcpLib.convertIntToByteArray(tag.start_address, rcp.packet, cnt_offset, 2);
				cnt_offset+=2;

				RcpLib.convertIntToByteArray(tag.data_length,  rcp.packet, cnt_offset, 2);				
				
				/* add length, crc, and eop */
				rcp.endEncodePacket();
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}
	
	/*-----REGISTRY COMMANDS--------------------------------------------------------------*/	

	@Override
	public boolean getFreqHoppingTable(RcpPacket rcp)
	{
		boolean res = true;
		int payload_len	= 0;

		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00, 
								  (byte) 0x30, 
								  payload_len, true);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}
	
	@Override
	public boolean startReadTags(RcpPacket rcp, int max_tags, int max_time, int repeat_cycle)
	{
		boolean res = true;
		// 5 bytes = 1 reserved + 1 max_tags + 1 max_time + 2 repeat_cycle.
		int payload_len	= 5;
		// The reserved field is sent as the fixed value 0x02.
		int reserve		= 0x0002;

		try{
			/* add packet type and payload length */
			rcp.startEncodePacket((byte) 0x00, 
								(byte) 0x36, 
								payload_len, true);

			/* Reserved Field (1bytes) */
			RcpLib.convertIntToByteArray(reserve, rcp.packet, 5, 1);

			/* maximum number of tags (1 byte) */
			RcpLib.convertIntToByteArray(max_tags, rcp.packet, 6, 1);

			/* maximum time during which the search should proceed*/
			RcpLib.convertIntToByteArray(max_time, rcp.packet, 7, 1);
			
			/* repeat cycle (2 bytes) */	
			RcpLib.convertIntToByteArray(repeat_cycle, rcp.packet, 8, 2);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	@Override
	public boolean startReadTagsWithRssi(RcpPacket rcp, int max_tags, int max_time, int repeat_cycle)
	{
		boolean res = true;
		int payload_len	= 5;
		// Same layout as startReadTags; only the command code differs (0x38).
		int reserve		= 0x0002;

		try{
			/* add packet type and payload length */
			rcp.startEncodePacket((byte) 0x00, 
								(byte) 0x38, 
								payload_len, true);

			/* Reserved Field (1bytes) */
			RcpLib.convertIntToByteArray(reserve, rcp.packet, 5, 1);

			/* maximum number of tags (1 byte) */
			RcpLib.convertIntToByteArray(max_tags, rcp.packet, 6, 1);

			/* maximum time during which the search should proceed*/
			RcpLib.convertIntToByteArray(max_time, rcp.packet, 7, 1);
			
			/* repeat cycle (2 bytes) */	
			RcpLib.convertIntToByteArray(repeat_cycle, rcp.packet, 8, 2);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	@Override
	public boolean stopReadTags(RcpPacket rcp)
	{
		boolean res = true;
		int payload_len	= 0;

		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00, 
								  (byte) 0x37, 
								  payload_len, true);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}

	@Override
	public boolean writeToTagMemory(RcpPacket rcp, RcpTypeCTag tag)
	{
		boolean res = true;
		int payload_len = -1;

		try
		{
			if (		(tag.password >= 0 && tag.password <= 0xFFFFFFFFL)
					&&  (tag.epc_length >= 0 && tag.epc_length <= 65535)
					&&  (tag.memory_bank == 0  || tag.memory_bank == 1 
					||   tag.memory_bank == 2  || tag.memory_bank == 3)
					&&  (tag.start_address >= 0 && tag.start_address <= 65535)
					&&  (tag.data_length >= 0 && tag.data_length <= 65535)
					&&  ((tag.epc_length) <= tag.epc.length)
					&&	((tag.data_length) <= tag.data.length)												)
			{
				int cnt_offset = 5;

				// data_length counts 16-bit words, so the data occupies 2 bytes per word. Example:
				// a 12-byte EPC and 4 words gives 11 + 12 + 8 = 31.
				payload_len	= 11 + (tag.epc_length) + 2*(tag.data_length);

				/* Make command packet */
				rcp.startEncodePacket((byte)0x00,
										(byte)0x46,
										 payload_len, true);
				
				RcpLib.convertLongToByteArray(tag.password, rcp.packet, cnt_offset, 4);
				cnt_offset+=4;

				RcpLib.convertIntToByteArray((tag.epc_length), rcp.packet, cnt_offset, 2);
				cnt_offset+=2;

				/* EPC */
				RcpLib.copyByteArray(tag.epc, 0, rcp.packet, cnt_offset, (tag.epc_length));
				cnt_offset+=(tag.epc_length);

				RcpLib.convertIntToByteArray(tag.memory_bank, rcp.packet, cnt_offset, 1);
				cnt_offset+=1;
				
				RcpLib.convertIntToByteArray(tag.start_address, rcp.packet, cnt_offset, 2);
				cnt_offset+=2;

				RcpLib.convertIntToByteArray(tag.data_length,  rcp.packet, cnt_offset, 2);				
				cnt_offset+=2;
				
				/* Data (2 bytes per word) */			
				RcpLib.copyByteArray(tag.data, 0, rcp.packet, cnt_offset, (2*(tag.data_length)));

				/* add length, crc, and eop */
				rcp.endEncodePacket();
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}
	
	@Override
	public boolean blockwriteToTagMemory(RcpPacket rcp, RcpTypeCTag tag)
	{
		boolean res = true;
		int payload_len = -1;
		
		try
		{
			if (		(tag.password >= 0 && tag.password <= 0xFFFFFFFFL)
					&&  (tag.epc_length >= 0 && tag.epc_length <= 65535)
					&&  (tag.memory_bank == 0  || tag.memory_bank == 1 
					||   tag.memory_bank == 2  || tag.memory_bank == 3)
					&&  (tag.start_address >= 0 && tag.start_address <= 65535)
					&&  (tag.data_length >= 0 && tag.data_length <= 65535)
					&&  ((tag.epc_length) <= tag.epc.length)
					&&	((tag.data_length) <= tag.data.length)												)
			{
				int cnt_offset = 5;
				
				// Same size rule as writeToTagMemory: data_length is in words, 2 bytes each.
				payload_len	= 11 + (tag.epc_length) + 2*(tag.data_length);

				/* Make command packet */
				rcp.startEncodePacket((byte)0x00,
										(byte)0x47,
										 payload_len, true);

				RcpLib.convertLongToByteArray(tag.password, rcp.packet, cnt_offset, 4);
				cnt_offset+=4;

				RcpLib.convertIntToByteArray((tag.epc_length), rcp.packet, cnt_offset, 2);
				cnt_offset+=2;

				/* EPC */
				RcpLib.copyByteArray(tag.epc, 0, rcp.packet, cnt_offset, (tag.epc_length));
				cnt_offset+=(tag.epc_length);

				RcpLib.convertIntToByteArray(tag.memory_bank, rcp.packet, cnt_offset, 1);
				cnt_offset+=1;
				
				RcpLib.convertIntToByteArray(tag.start_address, rcp.packet, cnt_offset, 2);
				cnt_offset+=2;

				RcpLib.convertIntToByteArray(tag.data_length,  rcp.packet, cnt_offset, 2);				
				cnt_offset+=2;

				/* Data (2 bytes per word) */			
				RcpLib.copyByteArray(tag.data, 0, rcp.packet, cnt_offset, (2*(tag.data_length)));

				/* add length, crc, and eop */
				rcp.endEncodePacket();
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}	
	
	@Override
	public boolean blockeraseTagMemory(RcpPacket rcp, RcpTypeCTag tag)
	{
		boolean res = true;
		int payload_len = -1;

		try
		{
			if (		(tag.password >= 0 && tag.password <= 0xFFFFFFFFL)
					&&  (tag.epc_length >= 0 && tag.epc_length <= 65535)
					&&  (tag.memory_bank == 0  || tag.memory_bank == 1 
					||   tag.memory_bank == 2  || tag.memory_bank == 3)
					&&  (tag.start_address >= 0 && tag.start_address <= 65535)
					&&  ((tag.epc_length) <= tag.epc.length)											)
			{
				int cnt_offset = 5;

				// There is no data block, so the payload has the same size as a read: 11 fixed
				// bytes plus the EPC.
				payload_len	= 11 + (tag.epc_length);

				/* Make command packet */
				rcp.startEncodePacket((byte)0x00,
										(byte)0x48,
										 payload_len, true);

				RcpLib.convertLongToByteArray(tag.password, rcp.packet, cnt_offset, 4);
				cnt_offset+=4;

				RcpLib.convertIntToByteArray((tag.epc_length), rcp.packet, cnt_offset, 2);
				cnt_offset+=2;

				/* EPC */
				RcpLib.copyByteArray(tag.epc, 0, rcp.packet, cnt_offset, (tag.epc_length));
				cnt_offset+=(tag.epc_length);

				RcpLib.convertIntToByteArray(tag.memory_bank, rcp.packet, cnt_offset, 1);
				cnt_offset+=1;

				RcpLib.convertIntToByteArray(tag.start_address, rcp.packet, cnt_offset, 2);
				cnt_offset+=2;

				RcpLib.convertIntToByteArray(tag.data_length,  rcp.packet, cnt_offset, 2);				

				/* add length, crc, and eop */
				rcp.endEncodePacket();
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}
	
	@Override
	public boolean killTag(RcpPacket rcp, RcpTypeCTag tag) 
	{
		boolean res = true;
		int payload_len = -1;

		try
		{
			if (		(tag.password >= 0 && tag.password <= 0xFFFFFFFFL)
					&&  (tag.epc_length >= 0 && tag.epc_length <= 65535)
					&&  (tag.recom >= 0 && tag.recom <= 255)
					&& 	(tag.epc_length) <= tag.epc.length										)
			{
				// 7 bytes = 4 password + 2 EPC length + 1 recom, around the EPC.
				payload_len	= 7 + (tag.epc_length);

				/* make command packet */
				rcp.startEncodePacket((byte)0x00,
										(byte)0x65,
										 payload_len,	true);
							
				/* tag password */
				RcpLib.convertLongToByteArray(tag.password, rcp.packet, 5, 4);
				
				RcpLib.convertIntToByteArray(tag.epc_length, rcp.packet, 5 + 4, 2);
				
				/* tag epc */
				RcpLib.copyByteArray(tag.epc, 0, rcp.packet, 5 + 4 + 2, tag.epc_length);

				/* recommissioning bits */
				RcpLib.convertIntToByteArray(tag.recom, rcp.packet, 5 + 4 + 2 + tag.epc_length, 1);
				
				/* add length, crc, and eop */
				rcp.endEncodePacket();
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	@Override
	public boolean lockTagMemory(RcpPacket rcp, RcpTypeCTag tag)
	{
		boolean res = true;
		int payload_len = -1;

		try
		{
			// lock_mask is limited to 1048575 (20 bits) so it fits the 3-byte field written below.
			if (		(tag.password >= 0 && tag.password <= 0xFFFFFFFFL)
					&&  (tag.epc_length >= 0 && tag.epc_length <= 65535)
					&&  (tag.lock_mask >= 0 && tag.lock_mask <= 1048575	)
					&& 	(tag.epc_length) <= tag.epc.length							)
			{
				// 9 bytes = 4 password + 2 EPC length + 3 lock mask, plus the EPC. Example: a
				// 12-byte EPC gives 21.
				payload_len	= 9 + (tag.epc_length);

				/* make command packet */
				rcp.startEncodePacket((byte)0x00,
										(byte)0x82,
										 payload_len,	true);
							
				/* tag password */
				RcpLib.convertLongToByteArray(tag.password, rcp.packet, 5, 4);
				
				RcpLib.convertIntToByteArray(tag.epc_length, rcp.packet, 5 + 4, 2);
				
				/* tag epc */
				RcpLib.copyByteArray(tag.epc, 0, rcp.packet, 5 + 4 + 2, tag.epc_length);
				
				/* lock mask (3 bytes) */ 
				RcpLib.convertIntToByteArray(tag.lock_mask, rcp.packet, 5 + 4 + 2 + tag.epc_length, 3);
							
				/* add length, crc, and eop */
				rcp.endEncodePacket();
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}
	
	/*-----CNT COMMANDS-------------------------------------------------------------------*/

	@Override
	public boolean getTemperature(RcpPacket rcp)
	{
		boolean res = true;
		int payload_len	= 0;

		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00, 
								  (byte) 0xB7, 
								  payload_len, true);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}
	
	@Override
	public boolean getRssi(RcpPacket rcp)
	{
		boolean res = true;
		int payload_len	= 0;

		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00,
								  (byte) 0xC5, 
								  payload_len, true);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}
	
	@Override
	public boolean scanRssi(RcpPacket rcp)
	{
		boolean res = true;
		int payload_len	= 0;

		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00,
								  (byte) 0xC6, 
								  payload_len, true);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;		
	}
	
	@Override
	public boolean updateRegistry(RcpPacket rcp, int update_mode)
	{
		boolean res = true;
		short payload_len = 1;
		
		try{
			// Only mode 1 is accepted.
			if (update_mode == 1)
			{
				/* add packet type and payload length */
				rcp.startEncodePacket((byte)0x00,
										(byte)0xD2, 
										payload_len, true);
				
				/* add mode */
				RcpLib.convertIntToByteArray(update_mode, rcp.packet, 5, 1);

				/* add length, crc, and eop */
				rcp.endEncodePacket();
				
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}
	
	@Override
	public boolean eraseRegistry(RcpPacket rcp, int erase_reg)
	{
		boolean res = true;
		int payload_len = 1;
		
		try{
			// Only 0xFF is accepted as the erase action.
			if (erase_reg == 0xFF)
			{
				/* add packet type and payload length */
				rcp.startEncodePacket((byte)0x00, 
									  (byte)0xD3, 
									  payload_len, true);
				
				/* erase action */
				RcpLib.convertIntToByteArray(erase_reg, rcp.packet, 5, 1);

				/* add length, crc, and eop */
				rcp.endEncodePacket();
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}
	
	@Override
	public boolean getRegistry(RcpPacket rcp, int regid)
	{
		boolean res = true;
		int payload_len	= 2;
		
		try{
			// regid is limited to 0..9 even though it is sent in 2 bytes.
			if (regid >= 0 && regid <= 9) 
			{
				/* add packet type and payload length */ 
				rcp.startEncodePacket((byte) 0x00, 
									  (byte) 0xD4, 
									  payload_len, true);
				
				/* register id */
				RcpLib.convertIntToByteArray(regid, rcp.packet, 5, 2);

				/* add length, crc, and eop */
				rcp.endEncodePacket();
			}
			else
			{
				RcpException exception = new RcpException("invalid argument", (byte)0x02);
				throw exception;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}
	
	@Override
	public boolean getOutputPowerTable(RcpPacket rcp)
	{
		boolean res = true;
		int payload_len	= 0;
		
		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00, 
								  (byte) 0xD8, 
								  payload_len, true);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}
	
	/*-----NATIVE API COMMANDS------------------------------------------------------------*/
	
	@Override
	public boolean nativeRcp(RcpPacket rcp, byte packet[])
	{
		// Sends a caller-built frame as is. The command code is taken from byte 2 and the payload
		// length from bytes 3..4, the same header positions startEncodePacket fills.
		boolean res		= true;
		
		try
		{
			/* get the length of packet */ 
			int payload_len	= RcpLib.convertByteArrayToInt(packet, 3, 2);
			// The auto-read codes are rejected with error 0xF5. 0x36 and 0x37 are the same codes
			// startReadTags and stopReadTags use here.
			byte cmd_code	= packet[2];
			
			/* disable auto read command in native API */
			if (cmd_code == 0x27 || 
				cmd_code == 0x36 || 
				cmd_code == 0x28 || 
				cmd_code == 0x37)
			{
				RcpException exception = new RcpException("auto read is not supported in native API", (byte)0xF5);
				throw exception;
			}

			// The size check runs before the copy, so an oversized declared length fails before
			// rcp.packet is written.
			rcp.checkPacketSize(payload_len,true);
			
			/* Add the data packet including the stx, code, len, data, crc, eop */
			RcpLib.copyByteArray(packet, 0, rcp.packet, 0, packet.length);

			/*	add length, crc, and eop */
			rcp.endEncodePacket();
			
			// Validation runs after endEncodePacket has rewritten the length, crc and eop over the
			// copied frame.
			rcp.checkValidPacket();
          
		}
		catch (Exception e)
		{
			e.printStackTrace();
            res = false;
		}
		
		return res;
	}

	/*---------------------------------------------------------------------------------*/
	@Override
	public boolean authentication(RcpPacket rcp, byte[] ich, byte[] tag_uid)
	{
		// The message is built as text field by field, in the order below, then converted to
		// bytes.
		boolean res = true;

		StringBuffer data = new StringBuffer();

		byte TagL = 0x00;
		byte TagH = 0x0C;
		byte SendRep = 0x01;

		byte IncRepLen = 0x01;
		byte csi = 0x0A;
		byte LenH = 0x00;

		byte LenL = (byte)0xD1;
		byte AuthMeth = 0x00;
		byte Flags = 0x00;
		byte keyID = 0x00;

		/* Tag */
		data.append(RcpLib.byte2string(TagL));
		data.append(RcpLib.byte2string(TagH));

		/* CIDt */
		String strCidt = RcpLib.byte2str(tag_uid);

		// The tag UID is inserted as given; its length directly changes the payload size.
		data.append(strCidt);

		data.append(RcpLib.byte2string(SendRep));

		data.append(RcpLib.byte2string(IncRepLen));

		data.append(RcpLib.byte2string(csi));

		/* Len */
		data.append(RcpLib.byte2string(LenH));
		data.append(RcpLib.byte2string(LenL));

		/* Authentication Configuration */

		/* Authentication Method */
		data.append(RcpLib.byte2string(AuthMeth));

		/* Flags */
		data.append(RcpLib.byte2string(Flags));

		/* Key ID */
		data.append(RcpLib.byte2string(keyID));

		/* Input Challenge */
		data.append(RcpLib.byte2str(ich));

		byte code[] = RcpLib.convertStringToByteArray(data.toString());

		try{
			/* add packet type and payload length */ 
			short payload_len = (short)code.length;

			rcp.startEncodePacket((byte) 0x00, 
								  (byte) 0x84, 
								  payload_len, true);
			
			/* authentication message */
			RcpLib.copyByteArray(code, 0, rcp.packet, 5, code.length);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}	
	
	@Override
	public boolean getBeep(RcpPacket rcp)
	{
		boolean res		= true;	
		int payload_len	= 0;
		
		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00, 
								  (byte) 0xAA, 
								  payload_len, true);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}
	
	@Override
	public boolean setBeep(RcpPacket rcp, boolean onoff)
	{
		boolean res		= true;
		int payload_len	= 1;
		byte temp[]		= new byte[1];

		try{
			/* add packet type and payload length */ 
			rcp.startEncodePacket((byte) 0x00, 
								  (byte) 0xAB, 
								  payload_len, true);
			
			/* beep option */
			if (onoff == true)
			{
				temp[0] = 0x01;
			}
			else
			{
				temp[0] = 0x00;
			}
			RcpLib.copyByteArray(temp, 0, rcp.packet, 5, 1);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}
	
	@Override
	public boolean FERtest(RcpPacket rcp)
	{
		boolean res	= true;
	
		try{
			/* add packet type and payload length */
			rcp.startEncodePacket((byte) 0x00, 
								  (byte) 0xAD, 
								  0, true);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}
		
		return res;		
	}
	
	@Override
	public boolean loopBackTest(RcpPacket rcp)
	{
		boolean res = true;
		// The loop-back payload is 20 bytes of 0xAA, and its length is taken from the array.
		byte temp[]	= new byte[20];

		for (int i = 0; i < temp.length; i++)
			temp[i] = (byte)0xaa;

		try{
			/* add packet type and payload length */
			rcp.startEncodePacket((byte) 0x00, 
								  (byte) 0xAC, 
								  temp.length, true);
			
			/* loop back data */
			RcpLib.copyByteArray(temp, 0, rcp.packet, 5, temp.length);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();			
			res = false;
		}
		
		return res;
	}
	
	@Override
	public boolean waveTest(RcpPacket rcp, int freqencyrange){
		boolean res = true;

		byte temp[] = new byte[2];

        // The first byte is fixed at 0xFF. The second byte keeps only the low 8 bits of the range.
        // Example: 0x123 is sent as 0x23.
        temp[0] = (byte)0xFF;
		temp[1] = (byte)(freqencyrange & 0x00FF);

		try{
			/* add packet type and payload length */
			rcp.startEncodePacket((byte) 0x00, 
								  (byte) 0xAE, 
								  temp.length, true);
			
			/* wave test data */
			RcpLib.copyByteArray(temp, 0, rcp.packet, 5, temp.length);
			
			/* add length, crc, and eop */
			rcp.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();			
			res = false;
		}
		
		return res;

	}
	/*-----AUTO READ COMMAND--------------------------------------------------------------*/

	@Override
	public boolean readLongTag(RcpPacket rcp, RcpTypeCTag tag)
	{
		// This frame is built in the packet from RcpPacket.getInstance(), not in the rcp argument.
		boolean res = true;
		int payload_len = -1;

		try
		{
			// 11 bytes = 4 password + 2 EPC length + 1 memory bank + 2 start address + 2 data
			// length, plus the EPC. The field offsets below follow the same order.
			payload_len	= 11 + (tag.epc_length);

			/* make command packet */
			RcpPacket packet = RcpPacket.getInstance();

			packet.startEncodePacket((byte)0x00,
										(byte)0x2A,
										 payload_len, true);

			RcpLib.convertLongToByteArray(tag.password, packet.packet, 5, 4);

			RcpLib.convertIntToByteArray(tag.epc_length, packet.packet, 5 + 4, 2);

			/* EPC */
			RcpLib.copyByteArray(tag.epc, 0, packet.packet, (5 + 4 + 2), tag.epc_length);

			RcpLib.convertIntToByteArray(tag.memory_bank, packet.packet, 5 + 4 + 2 + (tag.epc_length), 1);
			RcpLib.convertIntToByteArray(tag.start_address, packet.packet, 5 + 4 + 2 + (tag.epc_length) + 1, 2);

			RcpLib.convertIntToByteArray(tag.data_length,  packet.packet, 5 + 4 + 2 + (tag.epc_length) + 1 + 2, 2);

			/* add length, crc, and eop */
			packet.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;
	}
	
	@Override
	public boolean genericTransport(RcpPacket rcp, RcpTypeCTag tag) {
		boolean res = true;
		int payload_len = -1;

		try
		{
			// Here data_length counts bits, and (bits + 7) >> 3 rounds up to whole bytes. 10 fixed
			// bytes = 1 TS + 4 password + 1 RM + 2 EPC length + 2 data length. Example: a 12-byte
			// EPC and 20 bits gives 10 + 12 + 3 = 25.
			payload_len	= 10 + (tag.epc_length) + ((tag.data_length+7)>>3);
			// As in readLongTag, the frame is written to the packet from getInstance(), not to
			// rcp.
			RcpPacket packet = RcpPacket.getInstance();

			packet.startEncodePacket((byte)0x00,
										(byte)0x4D,
										 payload_len, true);
			
			/* TS */
			RcpLib.convertIntToByteArray(tag.ts, packet.packet, 5, 1);
			
			/* Password */
			RcpLib.convertLongToByteArray(tag.password, packet.packet, 5+1, 4);
			
			/* RM */
			RcpLib.convertIntToByteArray(tag.rm, packet.packet, 5+4+1, 1);
			
			/*EPC Length: Specifies the number of bytes of EPC that follow.*/
			RcpLib.convertIntToByteArray(tag.epc_length, packet.packet, 5+1+4+1, 2);
			
			/*EPC*/
			RcpLib.copyByteArray(tag.epc, 0, packet.packet, 5+1+4+1+2, tag.epc_length);
							
			/* DATA Length: Specifies the number of bits of DATA */
			RcpLib.convertIntToByteArray(tag.data_length, packet.packet, 5+1+4+1+2+tag.epc_length, 2);

			/*Data: Data information for RCP Tag*/
			RcpLib.copyByteArray(tag.data, 0, packet.packet, 5+1+4+1+2+tag.epc_length+2, 
							(tag.data_length+7)>>3);
			/* add length, crc, and eop */
			packet.endEncodePacket();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res = false;
		}

		return res;	
	}
}
