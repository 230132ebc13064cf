/*
 * Builds one complete status reply packet for a given ID: fixed header bytes, a length field,
 * instruction byte 0x55, the err value as first parameter, then data bytes read from a
 * ControlTable, and finally a CRC16 stored in the last two bytes. Each call returns a new array,
 * so callers share no buffer.
 */
package com.prinotra.smart3.util;

import com.prinotra.sdk.connection.CRC16;
import com.prinotra.sdk.connection.Dynamixel;
import com.prinotra.smart3.db.ControlTable;

public class DynamixelSmart {
    /**
     * Any tx_length other than 2 or 4 takes the single-byte path. The length field counts
     * instruction, err, data and the two CRC bytes, giving 5, 6 or 8 for one, two or four data
     * bytes.
     */
    public static byte[] readStatusPacket(int id, int address, ControlTable ct, int tx_length, int err)
    {

        byte[] buff = new byte[11 + tx_length];
        buff[Dynamixel.PKT.HEADER0.idx]     = (byte)0xFF;
        buff[Dynamixel.PKT.HEADER1.idx]     = (byte)0xFF;
        buff[Dynamixel.PKT.HEADER2.idx]     = (byte)0xFD;
        buff[Dynamixel.PKT.RESERVED.idx]    = 0x00;
        buff[Dynamixel.PKT.ID.idx]          = (byte)id;
        buff[Dynamixel.PKT.LENGTH_L.idx]    = 0x05;
        buff[Dynamixel.PKT.LENGTH_H.idx]    = 0x00;
        buff[Dynamixel.PKT.INSTRUCTION.idx] = 0x55;
        buff[Dynamixel.PKT.PARAMETER.idx]   = (byte)err;

        int crc = 0;
        // last_index is the offset from PARAMETER of the first CRC byte: err sits at PARAMETER and
        // the data follow it, so the CRC starts one past the last data byte (2, 3 or 5).
        byte last_index = 0;

        if(tx_length == 2)
        {
            last_index = 3;
            buff[Dynamixel.PKT.LENGTH_L.idx] = 0x06;
            // When both addresses have their own entries, each supplies one byte; otherwise the
            // single entry at address holds the whole value and is split into its low and high
            // byte.
            if(ct.getData(address) != null && ct.getData(address + 1) != null) {
                buff[Dynamixel.PKT.PARAMETER.idx + 1] = (byte) (ct.getData(address) != null ? ct.getData(address).currentValue : 0);
                buff[Dynamixel.PKT.PARAMETER.idx + 2] = (byte) (ct.getData(address + 1) != null ? ct.getData(address + 1).currentValue : 0);
            }else{
                buff[Dynamixel.PKT.PARAMETER.idx + 1] = Dynamixel.getLowByte  (ct.getData(address).currentValue);
                buff[Dynamixel.PKT.PARAMETER.idx + 2] = Dynamixel.getHighByte (ct.getData(address).currentValue);
            }
        }
        else if(tx_length == 4)
        {
            last_index = 5;
            buff[Dynamixel.PKT.LENGTH_L.idx] = 0x08;
            // Each byte comes from a ControlTable entry from address upward, and 0 is written
            // wherever getData returns null.
            buff[Dynamixel.PKT.PARAMETER.idx + 1] = (byte) (ct.getData(address) != null ? ct.getData(address++).currentValue : 0);
            buff[Dynamixel.PKT.PARAMETER.idx + 2] = (byte) (ct.getData(address) != null ? ct.getData(address++).currentValue : 0);
            buff[Dynamixel.PKT.PARAMETER.idx + 3] = (byte) (ct.getData(address) != null ? ct.getData(address++).currentValue : 0);
            buff[Dynamixel.PKT.PARAMETER.idx + 4] = (byte) (ct.getData(address) != null ? ct.getData(address).currentValue : 0);
        }
        else // single byte value
        {
            last_index = 2;
            buff[Dynamixel.PKT.PARAMETER.idx + 1] = (byte)(ct.getData(address) != null ? ct.getData(address).currentValue : 0);
        }

        // The byte count is the length field plus the bytes up to and including LENGTH_H, minus
        // the two CRC bytes; e.g. length 5 covers LENGTH_H.idx + 4 bytes starting at index 0.
        crc = CRC16.update_crc(0, buff, Dynamixel.makeWord(buff[Dynamixel.PKT.LENGTH_L.idx], buff[Dynamixel.PKT.LENGTH_H.idx]) + Dynamixel.PKT.LENGTH_H.idx+1 - 2);
        // The CRC is stored low byte first.
        buff[Dynamixel.PKT.PARAMETER.idx+last_index]       = Dynamixel.getLowByte(crc);
        buff[Dynamixel.PKT.PARAMETER.idx+(last_index + 1)] = Dynamixel.getHighByte(crc);
        return buff;
    }

}
