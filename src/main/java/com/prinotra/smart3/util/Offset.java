/*
 * Assembles a fixed 512-byte block holding a name, header fields, a 26-entry marker run and three
 * 64-byte steps, the last of which carries the given joint offsets, and ends by writing a one-byte
 * checksum. The two convert methods translate between an int and the BitSet of its set bits.
 */
package com.prinotra.smart3.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.BitSet;

public class Offset {	
	public static final int MAX_JOINT_NUM = 26;
	
	/**
	 * offset needs at least MAX_JOINT_NUM (26) entries. Each is stored as a little-endian 16-bit
	 * value, so only its low 16 bits survive; e.g. -5 becomes 0xFB, 0xFF.
	 */
	public static byte[] makeOffsetStram(int[] offset) throws UnsupportedEncodingException
	{
		byte[] data = new byte[512];
		
		for(int i = 0; i < 512; i++)
		{
			data[i] = 0;
		}
		
		//FileName
		byte[] file_name = URLDecoder.decode("Offset", "UTF-8").getBytes();
		// At most 14 name bytes are copied into positions 0 to 13, and a shorter name leaves the
		// rest at zero.
		for(int i = 0; i < 14; i++)
		{
			if(i < file_name.length)
				data[i] = file_name[i];
		}
		
		//Page Header
		data[15] 			= 0x01;
		data[16]			= 0x0A;
		data[20]			= (byte)0x02;
		data[22] 			= (byte)0x20; //32	
		data[24] 			= (byte)0x20; //32
		data[25] 			= (byte)0x00;
		data[26] 			= (byte)0x00;
		
		//Add Zero Value Slave ID
		for(int i = 0; i < MAX_JOINT_NUM; i++)
		{
			data[32 + i] = (byte)0x55;
		}
			
		//Step Header
		data[63] = 0x55;
		
		//Step Data
		for(int i = 0; i < 3; i++)
		{
			if(i == 2)					
				for(int j = 0; j < MAX_JOINT_NUM; j++)
				{
					int angle = offset[j];
					// Steps start at 64, 128 and 192; joint j of step 2 lands at 192 + 2j, e.g.
					// joint 3 at 198 and 199, leaving bytes 62 and 63 of each step for the footer.
					int index = i * 64 + 64 + j * 2;
					data[index] 	= (byte)(angle & 0x00FF);
					data[index + 1] = (byte)((angle & 0xFF00) >> 8);					 
				}
			else
			{
				for(int j = 0; j < MAX_JOINT_NUM; j++)
				{
					int index = i * 64 + 64 + j * 2;
					data[index] 	= (byte)0x00;
					// Steps 0 and 1 hold 0x0200 for every joint, low byte first.
					data[index + 1] = (byte)0x02; 
				}
			}
				
			//Step Footer
			data[i * 64 + 64 + 62] = 0x00;
			data[i * 64 + 64 + 63] = 0x00;
		}
		
		//Checksum
		byte checksum = 0;
		
		// The sum is taken while data[31] is still 0, over all 512 bytes with byte wraparound, and
		// 0xff minus that sum is then stored at 31.
		for(int i = 0; i < data.length; i++)
		{
			checksum += data[i];
		}
		
		checksum = (byte)(0xff - checksum);
		
		data[31] = checksum; 
		
		return data;
	}
	
    public static BitSet convert(int value) {
        BitSet bits = new BitSet();
        int index = 0;
        // value >>> 1 shifts in zeros, so negative input ends after 32 steps; e.g. 6 gives bits
        // {1, 2}, and the reverse convert rebuilds 2 + 4 = 6.
        while (value != 0) {
            if (value % 2 != 0) {
                bits.set(index);
            }
            ++index;
            value = value>>>1;
        }
        return bits;
    }

    public static int convert(BitSet bits) {
        int value = 0;
        for (int i = 0; i < bits.length(); ++i) {
            value += bits.get(i) ? (1 << i) : 0;
        }
        return value;
    }	
}
