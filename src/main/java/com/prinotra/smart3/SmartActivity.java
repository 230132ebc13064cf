package com.prinotra.smart3;

import android.content.Intent;
import android.os.Bundle;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.sdk.connection.CRC16;
import com.prinotra.sdk.connection.Dynamixel;
import com.prinotra.smart3.db.ControlTable;
import com.prinotra.smart3.util.CustomTitleBar;
import com.prinotra.smart3.util.DynamixelSmart;

import java.util.Arrays;

/**
 * Runs the current project: connects to the saved robot controller and serves it as a Dynamixel
 * protocol 2.0 device whose control table the controller reads and writes.
 */
public class SmartActivity extends ConnectionBaseActivity {
	/**
	 * Instruction codes of protocol 2.0; no others are answered.
	 */
	static final int INST_READ = 0x02;
	static final int INST_WRITE = 0x03;

	CustomTitleBar mTitleBar;
	Dynamixel mDxl;
	ControlTable mControlTable;
	// 화면을 떠나면 false가 되어 수신 스레드가 끝난다
	private volatile boolean mRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTitleBar = new CustomTitleBar(this, R.layout.preview_empty);
		mTitleBar.setTitle(mPref.getString("pref_project_name", getString(R.string.app_name)));

		mDxl = new Dynamixel();
		mControlTable = new ControlTable();

		connectToAccessory();
	}

	@Override
	protected void onDestroy() {
		// Stops the receiving thread at its next loop check.
		mRunning = false;
		((ApplicationROBOTIS) getApplication()).onTerminate();
		super.onDestroy();
	}

	/** Cancelling the connecting dialog leaves the run. */
	@Override
	void onConnectCanceled() {
		finish();
	}

	@Override
	void onConnected() {
		startRunning();
	}

	/**
	 * Reads the link until the screen is left. Bytes may arrive in pieces, so they are gathered
	 * until a whole packet is there.
	 */
	private void startRunning() {
		// The connection is taken from the application once connecting has succeeded.
		mDxl.setConnection(((ApplicationROBOTIS) getApplication()).mConnection);
		mRunning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Holds the bytes not yet used for a whole packet, carried from one read to the
				// next.
				byte[] rx = new byte[0];
				while (mRunning) {
					// A null read is waited out for 10 ms rather than looping at full speed.
					int[] data = mDxl.readInputStream();
					if (data == null) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							// An interrupt ends the thread.
							break;
						}
						continue;
					}
					byte[] buff = Arrays.copyOf(rx, rx.length + data.length);
					for (int i = 0; i < data.length; i++) {
						// Only the low 8 bits of each value are kept.
						buff[rx.length + i] = (byte) data[i];
					}
					rx = receivePackets(buff);
				}
			}
		}).start();
	}

	/**
	 * Handles every whole instruction packet in buff and returns the bytes left for the next read.
	 * Bytes before a header (FF FF FD 00) are dropped, and so is a packet whose CRC is wrong.
	 */
	private byte[] receivePackets(byte[] buff) {
		int start = 0;
		while (true) {
			// Needs four bytes to compare. When no header is found, the last three bytes are kept,
			// since they may begin a header split across reads.
			while (start + 3 < buff.length && !(buff[start] == (byte) 0xFF && buff[start + 1] == (byte) 0xFF
					&& buff[start + 2] == (byte) 0xFD && buff[start + 3] == 0x00)) {
				start++;
			}
			// The header, ID and LENGTH come first; LENGTH counts instruction, parameters and CRC.
			if (buff.length - start < Dynamixel.PKT.INSTRUCTION.idx) {
				break;
			}
			// For example a READ has LENGTH 7: instruction, four parameter bytes and two CRC
			// bytes.
			int size = Dynamixel.PKT.INSTRUCTION.idx + Dynamixel.makeWord(
					buff[start + Dynamixel.PKT.LENGTH_L.idx], buff[start + Dynamixel.PKT.LENGTH_H.idx]);
			// An incomplete packet is kept from its header on, to be finished by later reads.
			if (buff.length - start < size) {
				break;
			}
			byte[] packet = Arrays.copyOfRange(buff, start, start + size);
			// The CRC covers everything but its own two bytes, which are stored low byte first.
			if (CRC16.update_crc(0, packet, size - 2) == Dynamixel.makeWord(packet[size - 2], packet[size - 1])) {
				processPacket(packet);
			}
			// A packet with a wrong CRC is skipped as a whole.
			start += size;
		}
		return Arrays.copyOfRange(buff, start, buff.length);
	}

	/**
	 * READ answers with the status packet of the asked address and length; WRITE stores its data
	 * one byte per address from the asked one. Other instructions get no answer.
	 */
	private void processPacket(byte[] packet) {
		// The asked ID is used in the answer.
		int id = packet[Dynamixel.PKT.ID.idx] & 0xFF;
		// The address is the first two parameter bytes, low byte first.
		int address = Dynamixel.makeWord(packet[Dynamixel.PKT.PARAMETER.idx], packet[Dynamixel.PKT.PARAMETER.idx + 1]);
		switch (packet[Dynamixel.PKT.INSTRUCTION.idx]) {
		case INST_READ:
			int length = Dynamixel.makeWord(packet[Dynamixel.PKT.PARAMETER.idx + 2], packet[Dynamixel.PKT.PARAMETER.idx + 3]);
			mDxl.write(DynamixelSmart.readStatusPacket(id, address, mControlTable, length, 0));
			break;
		case INST_WRITE:
			// The data lies between the two address bytes and the CRC; writing 3 bytes at address
			// 10 fills 10, 11 and 12.
			for (int i = Dynamixel.PKT.PARAMETER.idx + 2; i < packet.length - 2; i++) {
				mControlTable.setData(address++, packet[i]);
			}
			break;
		}
	}
}
