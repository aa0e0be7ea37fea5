/*
 * Runs a client for a framed binary command protocol over one TCP connection to a device found
 * through UPnP. Each send method builds a frame in the next free slot of a fixed ring of 16
 * buffers while holding the ring's lock, and a sender thread takes slots off the ring and writes
 * them to the socket. A receiver thread opens the socket, reads each frame as a 3-byte header plus
 * body, checks it, and passes it by command byte to a recv method. The recv methods update the
 * shared info manager and post Messages to the status and UI Handlers. setDevice sets the address
 * the receiver connects to, so it must run before CreateCmdThread; DestroyCmdThread raises the
 * exit flag and polls until both threads report they have finished.
 */
package com.gallatec.setv.cmd;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gallatec.setv.SeTVApplication;
import com.gallatec.setv.data.DMTChannel;
import com.gallatec.setv.data.DMTInfoManager;
import com.gallatec.setv.data.DMTOneChannel;
import com.gallatec.setv.data.DMTOneChannelList;
import com.gallatec.setv.upnp.UpnpUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.cybergarage.upnp.Device;
import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

public class DMTCommandManager {

    static private final CommonLog Log = LogFactory.createLog();

    //packet start and end
    final public static byte COMMAND_STX = (byte) 0x48;
    /**
     * Every frame ends with these two bytes, in this order; checkRecvData compares the last two
     * received bytes of a frame against them.
     */
    final public static byte COMMAND_ETXH = (byte) 0xda;
    final public static byte COMMAND_ETXL = (byte) 0xad;


    //communication
    final static public int MAX_COMMANDS = 16;
    /**
     * Each send slot holds twice this (256 bytes) and the receive buffer holds exactly this (128
     * bytes), so an incoming frame body can be at most 125 bytes after its 3-byte header.
     */
    final static public int kTXBUFFER_LENGTH = 128;
    /**
     * setDevice switches mPort to this value, replacing the default.
     */
    final static public int kCMDPORT = 10001;
    final static public int kCMDPKTSTART = 72;
    final static public int kCMDPKTEND = 73;

    final static private int TCP_KEEPCNT = 3;
    final static private int TCP_KEEPIDLE = 25;
    final static private int TCP_KEEPINTVL = 3;

    /**
     * Frame layout: byte 0 is the start byte, bytes 1-2 a big-endian length, byte 3 the command,
     * and the payload from byte 4 on. The length counts every byte after the 3-byte header, so a
     * 7-byte frame carries length 4: command, checksum and the two trailer bytes.
     */
    final static public int IDX_STX = 0;
    final static public int IDX_LENH = 1;
    final static public int IDX_LENL = 2;
    final static public int IDX_CMD = 3;
    final static public int IDX_DATA = 4;

    /**
     * Static, so it is shared by every instance; a setDevice call on any instance changes the
     * address and port that every later receiver thread connects to.
     */
    private static String mServerIP = "10.0.2.2";
    private static int mPort = 7000;

    /**
     * Bundle keys for the data attached to the Messages posted to the status and UI handlers.
     */
    public static final String MSGCMD_KEY_RESULT = "RESULT";
    public static final String MSGCMD_KEY_CMDID = "CMDID";
    public static final String MSGCMD_KEY_TEXTID = "TextID";
    public static final String MSGCMD_KEY_SCANSEED = "key_scanseed";
    public static final String MSGCMD_KEY_FOUND_CHANNEL = "found_channels";
    public static final String MSGCMD_KEY_UPDATE_PERCENT = "Percent";
    public static final String MSGCMD_KEY_UPDATE_NCUR = "NCURSEEK";
    public static final String MSGCMD_KEY_UPDATE_NMAX = "NMAXSEEK";

    public static final int MSGCMD_CMDID_PARAM_STOP = 1;
    public static final int MSGCMD_CMDID_PARAM_PLAYURL = 2;
    public static final int MSGCMD_CMDID_PARAM_PLAYWITHCHANNELCHANGE = 3;

    /* UI handler messages */
    final static public int MSGCMD_UI_SCAN_START = 18;
    final static public int MSGCMD_UI_SCAN_UPDATE = 19;
    final static public int MSGCMD_UI_SCAN_FOUND = 20;
    final static public int MSGCMD_UI_SCAN_END = 21;

    final static public int MSGCMD_UI_RES_MOSAIC_PLAY = 22;
    final static public int MSGCMD_UI_RES_MOSAIC_STOP = 23;
    final static public int MSGCMD_UI_PLAY_HLS = 24;
    final static public int MSGCMD_UI_RES_DMR_STOP = 25;

    final static public int MSGCMD_UI_RES_CHECK_VERSION = 42;
    final static public int MSGCMD_UI_RES_UPGRADE_START = 43;
    final static public int MSGCMD_UI_RES_TEXT_DISPLAY = 44;
    final static public int MSGCMD_UI_RES_PLAYER_COMMAND = 45;
    final static public int MSGCMD_UI_RES_PLAY_URL = 46;
    final static public int MSGCMD_UI_SOCKETDISCONNECT = 47;
    final static public int MSGCMD_UI_RES_SINGLE_PLAY = 48;

    /* Status handler messages */
    public final static int MSGCMD_RECEIVED_SCANSEED = 16;
    public final static int MSGCMD_RECEIVED_CHANNELLIST = 17;

    /* Command Defintions CLIENT -> SERVER */
    final public static byte GET_SCAN_SEED_INFO = (byte) 16;
    final public static byte GET_CHANNEL_LIST = (byte) 17;
    final public static byte DO_SCAN_START = (byte) 18;
    final public static byte DO_SCAN_CANCEL = (byte) 19;
    final public static byte DO_MOSAIC_PLAY = (byte) 20;
    final public static byte DO_MOSAIC_STOP = (byte) 21;
    final public static byte DO_SELECT_AUDIO = (byte) 22;
    final public static byte DO_DMR_STOP = (byte) 23;
    final public static byte DO_CHECK_VERSION = (byte) 24;
    final public static byte DO_UPGRADE_START = (byte) 25;
    final public static byte DO_PLAY_URL = (byte) 26;
    final public static byte DO_SINGLE_PLAY = (byte) 27;

    /* Command Definitions SERVER -> CLIENT */

    final public static byte RES_SINGLE_PLAY = (byte) 155;
    final public static byte RES_PLAY_URL = (byte) 154;
    final public static byte RES_UPGRADE_START = (byte) 153;
    final public static byte RES_CHECK_VERSION = (byte) 152;
    final public static byte RES_DMR_STOP = (byte) 151;
    final public static byte RES_SELECT_AUDIO = (byte) 150;
    final public static byte RES_MOSAIC_STOP = (byte) 149;
    final public static byte RES_MOSAIC_PLAY = (byte) 148;
    final public static byte RES_SCAN_DONE = (byte) 146;
    final public static byte RES_CHANNEL_LIST = (byte) 145;
    final public static byte RES_SCAN_SEED_INFO = (byte) 144;

    /**
     * ProcessResponseData accepts these two codes and then drops them without any further action.
     */
    final public static byte RES_SERVER_BUSY = (byte) 129;
    final public static byte RES_SERVER_NAK = (byte) 128;
    final public static byte RES_PLAYER_COMMAND = (byte) 132;
    final public static byte RES_TEXT_DISPLAY = (byte) 131;


    /**
     * The application-wide info manager. Scan parameters are read from it, and channel lists, the
     * current channel selections and version bytes are written into it.
     */
    DMTInfoManager mInfoMng = null;

    /**
     * The channel list built while channel-list frames arrive. It stays null until a start marker
     * or the first 9999 record arrives.
     */
    public DMTOneChannelList mSingleChannels = null;
    public Device mDevice = null;
    /**
     * Holds the last audio selection passed to sendDoMosaicPlayWithLastIP or
     * sendDoSelectAudioWithLastIP.
     */
    public int mnMosaicAudioChannel = 0;

    /**
     * Scan range and progress. A start marker sets these fields, and progress records use them to
     * compute the percentage.
     */
    private int scanFoundChannel;
    private int scanCurrentChannel;
    private int scanMinChannel;
    private int scanMaxChannel;

    private Context mContext = null;
    /**
     * Set by a start marker that has a valid range and cleared by the end marker. It gates the
     * MSGCMD_UI_SCAN_UPDATE and MSGCMD_UI_SCAN_FOUND messages.
     */
    private boolean isScanning = false;
    /**
     * When true, every send method except sendPreparePlayMedia skips queuing and still returns 0.
     */
    private boolean isDemoMode = false;

    /**
     * mbExit stops both thread loops. The two end flags start true, are set false while each
     * thread runs, and are set back to true when it leaves; DestroyCmdThread waits on them.
     */
    private boolean mbExit = false;
    private boolean mbEndThreadRecv = true;
    private boolean mbEndThreadSend = true;

    /**
     * Either handler may be null; every post below checks for that first.
     */
    private Handler mHandlerStatus = null;
    private Handler mHandlerUI = null;

    private Thread cmdThreadSend = null;
    private Thread cmdThreadRecv = null;

    /**
     * Created by the receiver thread. The sender writes only once mDataOutStream is non-null, so
     * queued commands wait in the ring until the connection exists.
     */
    InetAddress mServerAddr = null;
    Socket mSocket = null;
    OutputStream mOutStream = null;
    DataOutputStream mDataOutStream = null;
    InputStream mInputStream = null;
    DataInputStream mDataInputStream = null;

    private String mResMsg;

    /**
     * Set when a 9999 record arrives before any list exists. Later channel-list frames are then
     * ignored until sendGetScanSeedInfo or sendDoScanStart clears it; sendGetChannelList does not
     * clear it.
     */
    private boolean mbIgnoreChannelList = false;

    /**
     * One ring slot: buffer holds the frame bytes and len is how many of them the sender writes.
     */
    public class sSendBuffer {
        byte[] buffer;
        int len;
    }

    /**
     * All 16 slots of 256 bytes are allocated here once and reused afterwards. Each make method
     * overwrites only the bytes it sets and rewrites len, so stale bytes past len are never sent.
     */
    public DMTCommandManager(Context context) {

        mContext = context;

        // Requires the application instance to exist already, because the info manager is fetched
        // from it.
        mInfoMng = SeTVApplication.getInstance().getInfoManager();

        uiCommandCount = 0;
        uiCommandIndex = 0;

        m_Commands = new sSendBuffer[MAX_COMMANDS];
        for (int ii = 0; ii < MAX_COMMANDS; ii++) {
            m_Commands[ii] = new sSendBuffer();
            m_Commands[ii].buffer = new byte[kTXBUFFER_LENGTH * 2];
        }
    }

    /**
     * Takes the device's IP from UPnP and the command port. Both values are read only when the
     * receiver thread starts, so a call made while connected does not move the live connection.
     */
    public void setDevice(Device dev) {
        mDevice = dev;
        mServerIP = UpnpUtil.getDeviceIP(mDevice);
        mPort = kCMDPORT;
    }

    public void setStatusCallbackHandler(Handler handler) {
        mHandlerStatus = handler;
    }

    public void setCallbackUIHandler(Handler handler) {
        mHandlerUI = handler;
    }

    /**
     * Make Command Packet
     */


    public void makeGetScanSeedInfoPacket(sSendBuffer sb) {
        // Fixed 7-byte frame: header with length 4, command, checksum, trailer. Bytes 0-3 must be
        // set before doGetChecksum runs because the checksum reads them.
        sb.len = 7;
        sb.buffer[0] = COMMAND_STX;
        sb.buffer[1] = 0;
        sb.buffer[2] = 4;
        sb.buffer[3] = GET_SCAN_SEED_INFO;
        // With len 7 the checksum covers bytes 0-3. For this command it is 0x48 ^ 0x00 ^ 0x04 ^
        // 0x10 = 0x5C.
        sb.buffer[4] = doGetChecksum(sb.buffer, sb.len);
        sb.buffer[5] = COMMAND_ETXH;
        sb.buffer[6] = COMMAND_ETXL;
    }

    /**
     * Same 7-byte layout as the scan seed request, with GET_CHANNEL_LIST as the command.
     */
    public void makeGetChannelListPacket(sSendBuffer sb) {
        sb.len = 7;
        sb.buffer[0] = COMMAND_STX;
        sb.buffer[1] = 0;
        sb.buffer[2] = 4;
        sb.buffer[3] = GET_CHANNEL_LIST;
        sb.buffer[4] = doGetChecksum(sb.buffer, sb.len);
        sb.buffer[5] = COMMAND_ETXH;
        sb.buffer[6] = COMMAND_ETXL;
    }

    /**
     * 10-byte frame whose payload is the scan mode byte and a 16-bit VCT id in big-endian order;
     * for example, mVCTID 0x1234 gives bytes 0x12 then 0x34. The checksum covers bytes 0-6.
     */
    public void makeDoScanStartPacket(sSendBuffer sb) {
        sb.len = 10;
        sb.buffer[0] = COMMAND_STX;
        sb.buffer[1] = 0;
        sb.buffer[2] = 7;
        sb.buffer[3] = DO_SCAN_START;
        // Only the low 8 bits of the scan mode are sent.
        sb.buffer[4] = (byte) mInfoMng.mScanMode;
        sb.buffer[5] = (byte) ((mInfoMng.mVCTID >> 8) & 0xff);
        sb.buffer[6] = (byte) ((mInfoMng.mVCTID >> 0) & 0xff);
        sb.buffer[7] = doGetChecksum(sb.buffer, sb.len);
        sb.buffer[8] = COMMAND_ETXH;
        sb.buffer[9] = COMMAND_ETXL;
    }

    /**
     * Same 7-byte layout as the other payload-free commands.
     */
    public void makeDoScanCancelPacket(sSendBuffer sb) {
        sb.len = 7;
        sb.buffer[0] = COMMAND_STX;
        sb.buffer[1] = 0;
        sb.buffer[2] = 4;
        sb.buffer[3] = DO_SCAN_CANCEL;
        sb.buffer[4] = doGetChecksum(sb.buffer, sb.len);
        sb.buffer[5] = COMMAND_ETXH;
        sb.buffer[6] = COMMAND_ETXL;
    }

    /**
     * Writes the header, the length and the trailer of the 41-byte mosaic frame.
     * makeDoMosaicPlayPacket then fills bytes 4-38 of the same slot and relies on sb.len set here,
     * so the two calls must run in this order.
     */
    public void makeDoMosaicPlayPacketPre(sSendBuffer sb) {
        sb.len = 41;
        sb.buffer[0] = COMMAND_STX;
        sb.buffer[1] = 0;
        sb.buffer[2] = 38;
        sb.buffer[3] = DO_MOSAIC_PLAY;
        sb.buffer[39] = COMMAND_ETXH;
        sb.buffer[40] = COMMAND_ETXL;
    }

    /**
     * Fills the payload: the last IP byte, the audio selection, then four channels in the order
     * 0_0, 0_1, 1_0, 1_1. Each channel is written as physical, program, major and minor, each a
     * 16-bit big-endian value, which takes bytes 6-37.
     */
    public void makeDoMosaicPlayPacket(sSendBuffer sb, int nLastIP, int nAudioSelected,
                                       int ch_0_0_physical, int ch_0_0_program,
                                       int ch_0_0_major, int ch_0_0_minor,
                                       int ch_0_1_physical, int ch_0_1_program,
                                       int ch_0_1_major, int ch_0_1_minor,
                                       int ch_1_0_physical, int ch_1_0_program,
                                       int ch_1_0_major, int ch_1_0_minor,
                                       int ch_1_1_physical, int ch_1_1_program,
                                       int ch_1_1_major, int ch_1_1_minor
    ) {
        sb.buffer[4] = (byte) nLastIP;
        sb.buffer[5] = (byte) (nAudioSelected);
        sb.buffer[6] = (byte) ((ch_0_0_physical >> 8) & 0xff);
        sb.buffer[7] = (byte) ((ch_0_0_physical >> 0) & 0xff);
        sb.buffer[8] = (byte) ((ch_0_0_program >> 8) & 0xff);
        sb.buffer[9] = (byte) ((ch_0_0_program >> 0) & 0xff);
        sb.buffer[10] = (byte) ((ch_0_0_major >> 8) & 0xff);
        sb.buffer[11] = (byte) ((ch_0_0_major >> 0) & 0xff);
        sb.buffer[12] = (byte) ((ch_0_0_minor >> 8) & 0xff);
        sb.buffer[13] = (byte) ((ch_0_0_minor >> 0) & 0xff);
        sb.buffer[14] = (byte) ((ch_0_1_physical >> 8) & 0xff);
        sb.buffer[15] = (byte) ((ch_0_1_physical >> 0) & 0xff);
        sb.buffer[16] = (byte) ((ch_0_1_program >> 8) & 0xff);
        sb.buffer[17] = (byte) ((ch_0_1_program >> 0) & 0xff);
        sb.buffer[18] = (byte) ((ch_0_1_major >> 8) & 0xff);
        sb.buffer[19] = (byte) ((ch_0_1_major >> 0) & 0xff);
        sb.buffer[20] = (byte) ((ch_0_1_minor >> 8) & 0xff);
        sb.buffer[21] = (byte) ((ch_0_1_minor >> 0) & 0xff);
        sb.buffer[22] = (byte) ((ch_1_0_physical >> 8) & 0xff);
        sb.buffer[23] = (byte) ((ch_1_0_physical >> 0) & 0xff);
        sb.buffer[24] = (byte) ((ch_1_0_program >> 8) & 0xff);
        sb.buffer[25] = (byte) ((ch_1_0_program >> 0) & 0xff);
        sb.buffer[26] = (byte) ((ch_1_0_major >> 8) & 0xff);
        sb.buffer[27] = (byte) ((ch_1_0_major >> 0) & 0xff);
        sb.buffer[28] = (byte) ((ch_1_0_minor >> 8) & 0xff);
        sb.buffer[29] = (byte) ((ch_1_0_minor >> 0) & 0xff);
        sb.buffer[30] = (byte) ((ch_1_1_physical >> 8) & 0xff);
        sb.buffer[31] = (byte) ((ch_1_1_physical >> 0) & 0xff);
        sb.buffer[32] = (byte) ((ch_1_1_program >> 8) & 0xff);
        sb.buffer[33] = (byte) ((ch_1_1_program >> 0) & 0xff);
        sb.buffer[34] = (byte) ((ch_1_1_major >> 8) & 0xff);
        sb.buffer[35] = (byte) ((ch_1_1_major >> 0) & 0xff);
        sb.buffer[36] = (byte) ((ch_1_1_minor >> 8) & 0xff);
        sb.buffer[37] = (byte) ((ch_1_1_minor >> 0) & 0xff);
        // The checksum covers bytes 0-37 (41 - 3 = 38 bytes), including the header bytes written
        // by makeDoMosaicPlayPacketPre.
        sb.buffer[38] = doGetChecksum(sb.buffer, sb.len);
    }

    /**
     * 8-byte frame with one payload byte; only the low 8 bits of nLastIP are sent.
     */
    public void makeDoMosaicStopPacket(sSendBuffer sb, int nLastIP) {
        sb.len = 8;
        sb.buffer[0] = COMMAND_STX;
        sb.buffer[1] = 0;
        sb.buffer[2] = 5;
        sb.buffer[3] = DO_MOSAIC_STOP;
        sb.buffer[4] = (byte) nLastIP;
        sb.buffer[5] = doGetChecksum(sb.buffer, sb.len);
        sb.buffer[6] = COMMAND_ETXH;
        sb.buffer[7] = COMMAND_ETXL;
    }

    /**
     * 7-byte frame with no payload, the same as the other request-only commands.
     */
    public void makeDoSinglePlay(sSendBuffer sb) {
        sb.len = 7;
        sb.buffer[0] = COMMAND_STX;
        sb.buffer[1] = 0;
        sb.buffer[2] = 4;
        sb.buffer[3] = DO_SINGLE_PLAY;
        sb.buffer[4] = doGetChecksum(sb.buffer, sb.len);
        sb.buffer[5] = COMMAND_ETXH;
        sb.buffer[6] = COMMAND_ETXL;
    }

    /**
     * 9-byte frame whose payload is the last IP byte followed by the audio selection byte; the
     * checksum covers bytes 0-5.
     */
    public void makeDoSelectAudioPacket(sSendBuffer sb, int nLastIP, int nSelectAudio) {
        sb.len = 9;
        sb.buffer[0] = COMMAND_STX;
        sb.buffer[1] = 0;
        sb.buffer[2] = 6;
        sb.buffer[3] = DO_SELECT_AUDIO;
        sb.buffer[4] = (byte) nLastIP;
        sb.buffer[5] = (byte) nSelectAudio;
        sb.buffer[6] = doGetChecksum(sb.buffer, sb.len);
        sb.buffer[7] = COMMAND_ETXH;
        sb.buffer[8] = COMMAND_ETXL;
    }

    /**
     * 8-byte frame with the low 8 bits of nLastIP as its only payload.
     */
    public void makeDoDMRStopPacket(sSendBuffer sb, int nLastIP) {
        sb.len = 8;
        sb.buffer[0] = COMMAND_STX;
        sb.buffer[1] = 0;
        sb.buffer[2] = 5;
        sb.buffer[3] = DO_DMR_STOP;
        sb.buffer[4] = (byte) nLastIP;
        sb.buffer[5] = doGetChecksum(sb.buffer, sb.len);
        sb.buffer[6] = COMMAND_ETXH;
        sb.buffer[7] = COMMAND_ETXL;
    }

    /**
     * 7-byte request frame with no payload.
     */
    public void makeDoCheckVersionPacket(sSendBuffer sb) {
        sb.len = 7;
        sb.buffer[0] = COMMAND_STX;
        sb.buffer[1] = 0;
        sb.buffer[2] = 4;
        sb.buffer[3] = DO_CHECK_VERSION;
        sb.buffer[4] = doGetChecksum(sb.buffer, sb.len);
        sb.buffer[5] = COMMAND_ETXH;
        sb.buffer[6] = COMMAND_ETXL;
    }

    /**
     * 7-byte request frame with no payload.
     */
    public void makeDoUpgradeStartPacket(sSendBuffer sb) {
        sb.len = 7;
        sb.buffer[0] = COMMAND_STX;
        sb.buffer[1] = 0;
        sb.buffer[2] = 4;
        sb.buffer[3] = DO_UPGRADE_START;
        sb.buffer[4] = doGetChecksum(sb.buffer, sb.len);
        sb.buffer[5] = COMMAND_ETXH;
        sb.buffer[6] = COMMAND_ETXL;
    }

    /**
     * Sends only the part of the URL after its last "web", encoded with the platform default
     * charset, in a variable-length frame. Returns -1 and leaves the slot unchanged when "web" is
     * absent or the encoded part is too long; returns 0 when the frame is built. For example, a
     * 5-byte suffix gives sb.len 13, length field 10, a count byte of 5, the URL in bytes 5-9, the
     * checksum at byte 10 and the trailer at bytes 11-12.
     */
    public int makePreparePlayMediaPacket(sSendBuffer sb, String sURL) {
        int ret = -1;

        int nLen = sURL.length();
        int nIndex = sURL.lastIndexOf("web");

        if (nIndex != -1) {
            String strURL = sURL.substring(nIndex + 3, nLen);
            byte[] bsURL = strURL.getBytes();
            nLen = bsURL.length;
            // With at most 248 URL bytes the frame is at most 256 bytes and fits the slot. The
            // length field 5 + 248 = 253 also fits in the low length byte, so the high byte stays
            // 0.
            if (nLen > kTXBUFFER_LENGTH * 2 - 8) return ret;
            sb.len = 8 + nLen;
            sb.buffer[0] = COMMAND_STX;
            sb.buffer[1] = 0;
            sb.buffer[2] = (byte) (5 + nLen);
            sb.buffer[3] = DO_PLAY_URL;
            sb.buffer[4] = (byte) nLen;
            for (int ii = 0; ii < nLen; ii++) {
                sb.buffer[5 + ii] = bsURL[ii];
            }
            // The checksum is computed only after the URL bytes are copied in, because it covers
            // them.
            sb.buffer[4 + nLen + 1] = doGetChecksum(sb.buffer, sb.len);
            sb.buffer[4 + nLen + 2] = COMMAND_ETXH;
            sb.buffer[4 + nLen + 3] = COMMAND_ETXL;
            ret = 0;
        }


        return ret;
    }

    /**
     * XORs the first length - 3 bytes, which is everything before the checksum slot, so the
     * checksum byte and the two trailer bytes are left out. checkRecvData applies the same rule to
     * received frames. When length is 3 or less the loop does not run and the result is 0.
     */
    public byte doGetChecksum(byte[] pBuffer, int length) {
        byte nXor = 0;
        for (int ii = 0; ii < length - 3; ii++) {
            nXor ^= pBuffer[ii + 0];
        }
        return nXor;
    }

    /**
     * Command Sender and Receiver
     */

    int uiCommandCount;
    /**
     * Ring state: uiCommandIndex is the oldest queued slot and uiCommandCount the number queued,
     * from 0 to 16. The next free slot is (index + count) % 16. Send methods and the sender thread
     * change these only while holding the lock on m_Commands.
     */
    int uiCommandIndex;
    sSendBuffer[] m_Commands;


    /**
     * Removes the oldest queued slot and returns it, or returns null when the ring is empty; the
     * caller must hold the m_Commands lock. For example, with index 15 and count 2 it returns slot
     * 15 and leaves index 0 and count 1.
     */
    public sSendBuffer getCommandBuffer() {
        sSendBuffer pSB = null;
        if (uiCommandCount <= 0) {
            return pSB;
        }
        pSB = m_Commands[uiCommandIndex];
        uiCommandCount--;
        uiCommandIndex = (uiCommandIndex + 1) % MAX_COMMANDS;
        return pSB;
    }


    /**
     * Returns the next free slot without reserving it; the caller fills the slot and then
     * increments uiCommandCount. For example, index 3 and count 5 give slot 8. When all 16 slots
     * are queued it waits, releasing the lock so the sender can dequeue, and rechecks after each
     * wake-up, at the latest every 500 ms.
     */
    public sSendBuffer getFreeCommandBuffer() {
        if (uiCommandCount >= MAX_COMMANDS) {
            /* We should wait */
            Log.d("registerSendCommand CMD buffer full...\n");
            while (uiCommandCount >= MAX_COMMANDS) {
                try {
                    // wait must be called while holding the monitor of m_Commands, which every
                    // caller in this class does through its synchronized block; without it Java
                    // throws IllegalMonitorStateException.
                    m_Commands.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d("registerSendCommand wait done\n");
        }

        return m_Commands[(uiCommandIndex + uiCommandCount) % MAX_COMMANDS];
    }


    /**
     * Queues a scan seed request and clears mbIgnoreChannelList so the next channel list is
     * processed. It returns 0 whether or not anything was queued.
     */
    public int sendGetScanSeedInfo() {
        Log.d("sendGetScanSeedInfo");

        synchronized (m_Commands) {
            if (!isDemoMode) {
                sSendBuffer pSB = getFreeCommandBuffer();
                makeGetScanSeedInfoPacket(pSB);

                // Publishes the filled slot; the sender can dequeue it only after this increment.
                uiCommandCount++;


                mbIgnoreChannelList = false;
            }
        }


        return 0;
    }


    /**
     * Builds the scan seed from the first four payload bytes in big-endian order; for example, 00
     * 00 01 2C gives 300. Masking each byte with 0xff prevents negative bytes from spreading sign
     * bits into the higher positions. The result goes to the status handler.
     */
    public int recvGetScanSeedInfo(byte[] bytesRead, int nRet) {
        Log.d("recvGetScanSeedInfo");

        int nScanSeed = (((int) bytesRead[IDX_DATA + 0] & 0xff) << 24) | (((int) bytesRead[IDX_DATA + 1] & 0xff) << 16) |
                (((int) bytesRead[IDX_DATA + 2] & 0xff) << 8) | ((int) bytesRead[IDX_DATA + 3] & 0xff);


        if (mHandlerStatus != null) {
            Message msg = mHandlerStatus.obtainMessage();
            msg.what = MSGCMD_RECEIVED_SCANSEED;

            Bundle data = new Bundle();
            data.putInt(MSGCMD_KEY_SCANSEED, nScanSeed);

            msg.setData(data);

            mHandlerStatus.sendMessage(msg);
        }

        Log.d("ScanSeed Got[" + nScanSeed + "]");


        return 0;
    }


    /**
     * Queues a channel list request. Unlike the scan seed and scan start requests, it leaves
     * mbIgnoreChannelList unchanged.
     */
    public int sendGetChannelList() {
        Log.d("sendGetChannelList");

        synchronized (m_Commands) {
            if (!isDemoMode) {

                sSendBuffer pSB = getFreeCommandBuffer();
                makeGetChannelListPacket(pSB);
                uiCommandCount++;


            }
        }


        return 0;
    }


    /**
     * Each frame carries one record, and the record's fields choose the case. Physical number 9999
     * with no list yet stores an empty list and ends. Physical 0xfff0 starts a new list and
     * carries the scan range. Physical 0 ends the list: it sorts, saves, and picks the current and
     * mosaic channels. Major 0xfff1 reports progress. Any other record is added to the list as a
     * channel.
     */
    public int recvGetChanenlList(byte[] bytesRead, int nRet) {
        int nIdx;
        Log.d("recvGetChanenlList");

        if (!mbIgnoreChannelList) {
            DMTChannel channel = new DMTChannel();
            // Three 16-bit big-endian fields taken from payload bytes 0-5.
            channel.channelPhysicalNumber = (((int) bytesRead[IDX_DATA + 0] & 0xff) << 8) | ((int) bytesRead[IDX_DATA + 1] & 0xff);
            channel.channelMajorNumber = (((int) bytesRead[IDX_DATA + 2] & 0xff) << 8) | ((int) bytesRead[IDX_DATA + 3] & 0xff);
            channel.channelMinorNumber = (((int) bytesRead[IDX_DATA + 4] & 0xff) << 8) | ((int) bytesRead[IDX_DATA + 5] & 0xff);

            if (bytesRead[IDX_DATA + 2] == 0x03) {

                Log.d("buffer[IDX_DATA+2]== 0x03");
            }

            // Applies only while mSingleChannels is still null. A 9999 record that arrives after a
            // list exists falls through to the other checks and, unless its major is 0xfff1, is
            // stored as an ordinary channel.
            if (mSingleChannels == null && channel.channelPhysicalNumber == 9999) {
                mbIgnoreChannelList = true;

                mSingleChannels = new DMTOneChannelList();
                ArrayList<DMTOneChannel> OneChannels = new ArrayList<DMTOneChannel>();
                mSingleChannels.setChannels(OneChannels);

                mInfoMng.saveChannelListToEnv(mSingleChannels, DMTInfoManager.DMTCHANNELMODE_SINGLE);
                // The info manager's single-channel list shares the same ArrayList object as
                // mSingleChannels.
                mInfoMng.mChannelListSingle.mChannels = mSingleChannels.mChannels;

                if (mHandlerStatus != null) {
                    mHandlerStatus.sendEmptyMessage(MSGCMD_RECEIVED_CHANNELLIST);
                }

                if (mHandlerUI != null) {
                    mHandlerUI.sendEmptyMessage(MSGCMD_UI_SCAN_END);
                }

            } else {
                // Start marker: a fresh list replaces any earlier one. Its major and minor fields
                // carry the lowest and highest channel of the scan.
                if (channel.channelPhysicalNumber == 0xfff0) {
                    mSingleChannels = new DMTOneChannelList();
                    ArrayList<DMTOneChannel> OneChannels = new ArrayList<DMTOneChannel>();
                    mSingleChannels.setChannels(OneChannels);

                    Log.d("ChannelList Start min[" + channel.channelMajorNumber + "] max[" + channel.channelMinorNumber + "]");

                    scanMinChannel = channel.channelMajorNumber;
                    scanMaxChannel = channel.channelMinorNumber;
                    scanFoundChannel = 0;
                    scanCurrentChannel = -1;

                    // isScanning is set only when both bounds differ from 0xfff0; otherwise it
                    // keeps its previous value.
                    if (scanMinChannel != 0xfff0 && scanMaxChannel != 0xfff0) {
                        isScanning = true;
                    }

                    if (mHandlerUI != null) {
                        mHandlerUI.sendEmptyMessage(MSGCMD_UI_SCAN_START);
                    }
                } else {
                    if (channel.channelPhysicalNumber == 0x0000) {
                        // Relies on a start marker having created mSingleChannels earlier.
                        mSingleChannels.SortByName();

                        int len;
                        mInfoMng.saveChannelListToEnv(mSingleChannels, DMTInfoManager.DMTCHANNELMODE_SINGLE);
                        mInfoMng.mChannelListSingle.mChannels = mSingleChannels.mChannels;

                        len = mInfoMng.mChannelListSingle.mChannels.size();

                        // After sorting, the first channel becomes the current single channel and
                        // is saved.
                        if (len > 0) {
                            DMTOneChannel chan = mInfoMng.mChannelListSingle.mChannels.get(0);
                            mInfoMng.mCurChannel.channel.copy(chan.channel);

                            mInfoMng.saveChannelToEnv(mInfoMng.mCurChannel, DMTInfoManager.DMTCHANNELMODE_CURRENT);
                        }

                        len = mInfoMng.mChannelListSingle.mChannels.size();

                        // Fills the four mosaic quadrants from the first four channels, repeating
                        // the last available channel when fewer exist. With 2 channels, LU gets
                        // channel 0 and RU, LB and RB all get channel 1; with 3 channels, RB
                        // repeats channel 2. An empty list leaves the quadrants unchanged, but
                        // they are still saved below.
                        if (len > 3) {
                            DMTOneChannel chanLU = mInfoMng.mChannelListSingle.mChannels.get(0);
                            DMTOneChannel chanRU = mInfoMng.mChannelListSingle.mChannels.get(1);
                            DMTOneChannel chanLB = mInfoMng.mChannelListSingle.mChannels.get(2);
                            DMTOneChannel chanRB = mInfoMng.mChannelListSingle.mChannels.get(3);

                            mInfoMng.mCurChannelMulti.channelLU.copy(chanLU.channel);
                            mInfoMng.mCurChannelMulti.channelRU.copy(chanRU.channel);
                            mInfoMng.mCurChannelMulti.channelLB.copy(chanLB.channel);
                            mInfoMng.mCurChannelMulti.channelRB.copy(chanRB.channel);
                        } else if (len > 2) {
                            DMTOneChannel chanLU = mInfoMng.mChannelListSingle.mChannels.get(0);
                            DMTOneChannel chanRU = mInfoMng.mChannelListSingle.mChannels.get(1);
                            DMTOneChannel chanLB = mInfoMng.mChannelListSingle.mChannels.get(2);

                            mInfoMng.mCurChannelMulti.channelLU.copy(chanLU.channel);
                            mInfoMng.mCurChannelMulti.channelRU.copy(chanRU.channel);
                            mInfoMng.mCurChannelMulti.channelLB.copy(chanLB.channel);
                            mInfoMng.mCurChannelMulti.channelRB.copy(chanLB.channel);
                        } else if (len > 1) {
                            DMTOneChannel chanLU = mInfoMng.mChannelListSingle.mChannels.get(0);
                            DMTOneChannel chanRU = mInfoMng.mChannelListSingle.mChannels.get(1);

                            mInfoMng.mCurChannelMulti.channelLU.copy(chanLU.channel);
                            mInfoMng.mCurChannelMulti.channelRU.copy(chanRU.channel);
                            mInfoMng.mCurChannelMulti.channelLB.copy(chanRU.channel);
                            mInfoMng.mCurChannelMulti.channelRB.copy(chanRU.channel);
                        } else if (len > 0) {
                            DMTOneChannel chanLU = mInfoMng.mChannelListSingle.mChannels.get(0);

                            mInfoMng.mCurChannelMulti.channelLU.copy(chanLU.channel);
                            mInfoMng.mCurChannelMulti.channelRU.copy(chanLU.channel);
                            mInfoMng.mCurChannelMulti.channelLB.copy(chanLU.channel);
                            mInfoMng.mCurChannelMulti.channelRB.copy(chanLU.channel);
                        }

                        mInfoMng.saveChannelToEnv(mInfoMng.mCurChannelMulti, DMTInfoManager.DMTCHANNELMODE_CURRENT_MULTI);


                        isScanning = false;

                        if (mHandlerStatus != null) {
                            mHandlerStatus.sendEmptyMessage(MSGCMD_RECEIVED_CHANNELLIST);
                        }

                        if (mHandlerUI != null) {
                            mHandlerUI.sendEmptyMessage(MSGCMD_UI_SCAN_END);
                        }

                        Log.d("ChannelList End");
                    } else {
                        // Progress record: the physical field holds the channel just finished. For
                        // example, with min 2, max 36 and current 19 the percentage is (17 * 100)
                        // / 34 = 50, with NCUR 18 and NMAX 35. Equal bounds give 100 without
                        // dividing.
                        if (channel.channelMajorNumber == 0xfff1) {
                            Log.d("ChannelList End of Channel [" + channel.channelPhysicalNumber + "]");

                            scanCurrentChannel = channel.channelPhysicalNumber;

                            if (isScanning && mHandlerUI != null) {
                                int percent = scanMaxChannel == scanMinChannel ? 100 : ((scanCurrentChannel - scanMinChannel) * 100) / ((scanMaxChannel - scanMinChannel));

                                Log.d("Scan Percent[" + percent + "]");

                                Message msg = mHandlerUI.obtainMessage();
                                msg.what = MSGCMD_UI_SCAN_UPDATE;

                                Bundle data = new Bundle();
                                data.putInt(MSGCMD_KEY_UPDATE_PERCENT, percent);
                                data.putInt(MSGCMD_KEY_UPDATE_NCUR, scanCurrentChannel - scanMinChannel + 1);
                                data.putInt(MSGCMD_KEY_UPDATE_NMAX, scanMaxChannel - scanMinChannel + 1);

                                msg.setData(data);

                                mHandlerUI.sendMessage(msg);
                            }
                            // Returning here means a progress record is never stored as a channel.
                            return 0;
                        }
                        byte[] vcNameUTF16 = new byte[14];
                        DMTOneChannel oneChannel = new DMTOneChannel();
                        // TSID and program number come from payload bytes 6-9, both big-endian.
                        channel.channelTSID = (((int) bytesRead[IDX_DATA + 6] & 0xff) << 8) | ((int) bytesRead[IDX_DATA + 7] & 0xff);
                        channel.channelProgramNumber = (((int) bytesRead[IDX_DATA + 8] & 0xff) << 8) | ((int) bytesRead[IDX_DATA + 9] & 0xff);

                        // A nonzero major number uses a major-minor-physical path; otherwise the
                        // path uses physical and program. %03d pads to three digits, so major 7,
                        // minor 1 and physical 35 give 007-001_35.
                        if (channel.channelMajorNumber != 0) {
                            channel.channelURL = String.format("http://192.168.11.999:58888/web/TUNER_LIVE/ATSC_TUNER/Channel_%03d-%03d_%d?livetranscoding=AVC_4000K_HD", channel.channelMajorNumber, channel.channelMinorNumber, channel.channelPhysicalNumber);
                            channel.channelURLDMR = String.format("http://192.168.11.999:58888/web/TUNER/ATSC_TUNER/Channel_%03d-%03d_%d?transcoding_AVC_HD", channel.channelMajorNumber, channel.channelMinorNumber, channel.channelPhysicalNumber);
                        } else {
                            channel.channelURL = String.format("http://192.168.11.999:58888/web/TUNER_LIVE/ATSC_TUNER/Channel_%03d_%03d?livetranscoding=AVC_4000K_HD", channel.channelPhysicalNumber, channel.channelProgramNumber);
                            channel.channelURLDMR = String.format("http://192.168.11.999:58888/web/TUNER/ATSC_TUNER/Channel_%03d_%03d?transcoding_AVC_HD", channel.channelPhysicalNumber, channel.channelProgramNumber);
                        }
                        // channel name: 7 UTF-16 code units, empty ones replaced by spaces
                        nIdx = IDX_DATA + 10;
                        // The name fills payload bytes 10-23. Setting the second byte of an empty
                        // pair to 32 yields 0x0020, a space, because the pairs are decoded high
                        // byte first.
                        for (int ii = 0; ii < 14; ii += 2) {
                            vcNameUTF16[ii + 0] = bytesRead[ii + nIdx + 0];
                            vcNameUTF16[ii + 1] = bytesRead[ii + nIdx + 1];

                            if (vcNameUTF16[ii + 0] == 0 && vcNameUTF16[ii + 1] == 0) {
                                vcNameUTF16[ii + 1] = 32;
                            }
                        }

                        try {
                            // Java's "UTF-16" charset decodes big-endian when no byte-order mark
                            // is present. If the decoding fails, channelVCName stays unset.
                            channel.channelVCName = new String(vcNameUTF16, "UTF-16");
                        } catch (UnsupportedEncodingException e) {

                            e.printStackTrace();
                        }

                        // Falls back to physical.program when major and minor are both zero; for
                        // example, physical 35, program 3 and name ABC give "35.3 ABC".
                        if (channel.channelMajorNumber == 0 && channel.channelMinorNumber == 0)
                            channel.channelNameTotal = String.format("%d.%d %s", channel.channelPhysicalNumber, channel.channelProgramNumber, channel.channelVCName);
                        else
                            channel.channelNameTotal = String.format("%d.%d %s", channel.channelMajorNumber, channel.channelMinorNumber, channel.channelVCName);
                        // Uppercase hex, four digits each; for example, TSID 0x01A2 and program 3
                        // give "01A20003".
                        channel.channelImageName = String.format("%04X%04X", channel.channelTSID, channel.channelProgramNumber);
                        oneChannel.channel = channel;


                        // A record that arrives before any list exists is not stored, but it still
                        // counts toward scanFoundChannel below.
                        if (mSingleChannels != null) {
                            mSingleChannels.mChannels.add(oneChannel);
                        }

                        scanFoundChannel = scanFoundChannel + 1;

                        // The found message carries the running count of channel records since the
                        // last start marker.
                        if (isScanning && mHandlerUI != null) {
                            Message msg = mHandlerUI.obtainMessage();
                            msg.what = MSGCMD_UI_SCAN_FOUND;

                            Bundle data = new Bundle();
                            data.putInt(MSGCMD_KEY_FOUND_CHANNEL, scanFoundChannel);

                            msg.setData(data);

                            mHandlerUI.sendMessage(msg);
                        }
                    }
                }
            }
        }


        return 0;
    }


    /**
     * The scan mode and VCT id are read from the info manager when the frame is built, not when it
     * is sent. The ignore flag is cleared so the channel-list frames the scan produces are
     * processed.
     */
    public int sendDoScanStart() {

        synchronized (m_Commands) {
            if (!isDemoMode) {
                sSendBuffer pSB = getFreeCommandBuffer();
                makeDoScanStartPacket(pSB);
                uiCommandCount++;


                mbIgnoreChannelList = false;
            }
        }


        return 0;
    }

    public int recvDoScanStart(byte[] bytesRead, int nRet) {
        Log.d("recvDoScanStart");
        return 0;
    }


    public int sendDoScanCancel() {
        synchronized (m_Commands) {
            if (!isDemoMode) {
                sSendBuffer pSB = getFreeCommandBuffer();
                makeDoScanCancelPacket(pSB);


                uiCommandCount++;


            }
        }


        return 0;
    }

    public int recvDoScanCancel(byte[] bytesRead, int nRet) {
        Log.d("recvDoScanCancel");
        return 0;
    }

    /**
     * Stores the audio selection, then builds the 41-byte frame in two steps on the same slot, all
     * while holding the ring lock.
     */
    public int sendDoMosaicPlayWithLastIP(int nLastIP, int nAudioSelected,
                                          int ch_0_0_physical, int ch_0_0_program,
                                          int ch_0_0_major, int ch_0_0_minor,
                                          int ch_0_1_physical, int ch_0_1_program,
                                          int ch_0_1_major, int ch_0_1_minor,
                                          int ch_1_0_physical, int ch_1_0_program,
                                          int ch_1_0_major, int ch_1_0_minor,
                                          int ch_1_1_physical, int ch_1_1_program,
                                          int ch_1_1_major, int ch_1_1_minor
    ) {
        Log.e("sendDoMosaicPlayWithLastIP");
        synchronized (m_Commands) {
            if (!isDemoMode) {
                mnMosaicAudioChannel = nAudioSelected;

                sSendBuffer pSB = getFreeCommandBuffer();
                makeDoMosaicPlayPacketPre(pSB);
                makeDoMosaicPlayPacket(pSB, nLastIP, nAudioSelected,
                        ch_0_0_physical, ch_0_0_program,
                        ch_0_0_major, ch_0_0_minor,
                        ch_0_1_physical, ch_0_1_program,
                        ch_0_1_major, ch_0_1_minor,
                        ch_1_0_physical, ch_1_0_program,
                        ch_1_0_major, ch_1_0_minor,
                        ch_1_1_physical, ch_1_1_program,
                        ch_1_1_major, ch_1_1_minor
                );

                uiCommandCount++;


            }
        }


        return 0;
    }

    /**
     * The UI message is posted 500 ms after the response arrives, not at once.
     */
    public int recvDoMosaicPlayWithLastIP(byte[] bytesRead, int nRet) {
        Log.d("recvDoMosaicPlayWithLastIP");

        if (mHandlerUI != null) {
            mHandlerUI.sendEmptyMessageDelayed(MSGCMD_UI_RES_MOSAIC_PLAY, 500);
        }

        return 0;
    }

    public int sendDoMosaicStopWithLastIP(int nLastIP) {
        Log.d("sendDoMosaicStopWithLastIP");

        synchronized (m_Commands) {
            if (!isDemoMode) {
                sSendBuffer pSB = getFreeCommandBuffer();
                makeDoMosaicStopPacket(pSB, nLastIP);
                uiCommandCount++;


            }
        }


        return 0;
    }

    /**
     * Like the mosaic play response, this one reaches the UI after a 500 ms delay.
     */
    public int recvDoMosaicStopWithLastIP(byte[] bytesRead, int nRet) {
        Log.d("recvDoMosaicStopWithLastIP");

        if (mHandlerUI != null) {
            mHandlerUI.sendEmptyMessageDelayed(MSGCMD_UI_RES_MOSAIC_STOP, 500);
        }

        return 0;
    }

    public int sendDoSinglePlay() {
        Log.d("sendDoSinglePlay");

        synchronized (m_Commands) {
            if (!isDemoMode) {
                sSendBuffer pSB = getFreeCommandBuffer();
                makeDoSinglePlay(pSB);
                uiCommandCount++;


            }
        }


        return 0;
    }

    /**
     * The result byte is sign-extended into the Bundle int, so a byte of 0xFF arrives as -1.
     */
    public int recvDoSinglePlay(byte[] bytesRead, int nRet) {
        Log.d("recvDoSinglePlay");

        if (mHandlerUI != null) {
            Message msg = mHandlerUI.obtainMessage();
            msg.what = MSGCMD_UI_RES_SINGLE_PLAY;

            Bundle data = new Bundle();
            data.putInt(MSGCMD_KEY_RESULT, bytesRead[IDX_DATA]);

            msg.setData(data);

            mHandlerUI.sendMessage(msg);
        }

        return 0;
    }

    /**
     * Stores the selection and queues a 9-byte frame. The matching RES_SELECT_AUDIO response is
     * only logged.
     */
    public int sendDoSelectAudioWithLastIP(int nLastIP, int nSelectAudio) {
        Log.d("sendDoSelectAudioWithLastIP");

        synchronized (m_Commands) {
            if (!isDemoMode) {

                mnMosaicAudioChannel = nSelectAudio;

                sSendBuffer pSB = getFreeCommandBuffer();
                makeDoSelectAudioPacket(pSB, nLastIP, nSelectAudio);
                uiCommandCount++;
            }
        }


        return 0;
    }


    public int sendDoDMRStopWithLastIP(int nLastIP) {
        Log.d("sendDoDMRStopWithLastIP");

        synchronized (m_Commands) {
            if (!isDemoMode) {
                sSendBuffer pSB = getFreeCommandBuffer();
                makeDoDMRStopPacket(pSB, nLastIP);
                uiCommandCount++;
            }
        }


        return 0;
    }

    public int recvDoDMRStopWithLastIP(byte[] bytesRead, int nRet) {
        Log.d("recvDoDMRStopWithLastIP");

        if (mHandlerUI != null) {
            mHandlerUI.sendEmptyMessage(MSGCMD_UI_RES_DMR_STOP);
        }

        return 0;
    }


    /**
     * Besides explicit callers, the receiver thread uses this request as a probe after repeated
     * read timeouts. It takes the ring lock and can wait while the ring is full.
     */
    public int sendDoCheckVersion() {
        synchronized (m_Commands) {
            if (!isDemoMode) {
                sSendBuffer pSB = getFreeCommandBuffer();
                makeDoCheckVersionPacket(pSB);
                uiCommandCount++;


            }
        }


        return 0;
    }

    /**
     * The three version bytes are stored as signed Java bytes, so values above 127 appear
     * negative.
     */
    public int recvDoCheckVersion(byte[] bytesRead, int nRet) {
        mInfoMng.mLocalVersionMajor = bytesRead[IDX_DATA + 0];
        mInfoMng.mLocalVersionMedium = bytesRead[IDX_DATA + 1];
        mInfoMng.mLocalVersionMinor = bytesRead[IDX_DATA + 2];

        return 0;
    }

    public int sendDoUpgradeStart() {
        Log.d("sendDoUpgradeStart");

        synchronized (m_Commands) {
            if (!isDemoMode) {
                sSendBuffer pSB = getFreeCommandBuffer();
                makeDoUpgradeStartPacket(pSB);
                uiCommandCount++;


            }
        }


        return 0;
    }

    public int recvDoUpgradeStart(byte[] bytesRead, int nRet) {
        Log.d("recvDoUpgradeStart");

        if (mHandlerUI != null) {
            mHandlerUI.sendEmptyMessage(MSGCMD_UI_RES_UPGRADE_START);
        }

        return 0;
    }

    /**
     * Unlike the other 16-bit fields, the text id is little-endian: byte 4 is the low byte and
     * byte 5 the high byte, so 0x2A, 0x01 give 0x012A = 298.
     */
    public int recvDoTextDisplay(byte[] bytesRead, int nRet) {
        Log.d("recvDoTextDisplay");

        if (mHandlerUI != null) {
            Message msg = mHandlerUI.obtainMessage();
            msg.what = MSGCMD_UI_RES_TEXT_DISPLAY;

            Bundle data = new Bundle();
            int nTextID = bytesRead[IDX_DATA + 1] & 0xff;
            nTextID = nTextID << 8;
            nTextID = nTextID | (bytesRead[IDX_DATA] & 0xff);
            data.putInt(MSGCMD_KEY_TEXTID, nTextID);
            msg.setData(data);

            mHandlerUI.sendMessage(msg);
        }

        return 0;
    }

    public int recvDoPlayerCommand(byte[] bytesRead, int nRet) {
        Log.d("recvDoPlayerCommand");

        if (mHandlerUI != null) {
            Message msg = mHandlerUI.obtainMessage();
            msg.what = MSGCMD_UI_RES_PLAYER_COMMAND;

            Bundle data = new Bundle();
            // The command id byte is sign-extended, like the result bytes of the other responses.
            data.putInt(MSGCMD_KEY_CMDID, bytesRead[IDX_DATA]);
            msg.setData(data);

            mHandlerUI.sendMessage(msg);
        }

        return 0;
    }

    /**
     * Not skipped in demo mode. uiCommandCount is incremented only when the frame was built, so a
     * failed build leaves the slot free, and the caller receives -1.
     */
    public int sendPreparePlayMedia(String sURL) {
        int ret;
        Log.d("sendPreparePlayMedia");

        synchronized (m_Commands) {
            sSendBuffer pSB = getFreeCommandBuffer();
            ret = makePreparePlayMediaPacket(pSB, sURL);
            if (ret == 0)
                uiCommandCount++;


        }


        return ret;
    }

    /**
     * Sends the server's result byte to the UI, sign-extended like the other result bytes.
     */
    public int recvPreparePlayMedia(byte[] bytesRead, int nRet) {
        Log.d("recvPreparePlayMedia");

        if (mHandlerUI != null) {
            Message msg = mHandlerUI.obtainMessage();
            msg.what = MSGCMD_UI_RES_PLAY_URL;

            Bundle data = new Bundle();
            data.putInt(MSGCMD_KEY_RESULT, bytesRead[IDX_DATA]);

            msg.setData(data);

            mHandlerUI.sendMessage(msg);
        }

        return 0;
    }

    /**
     * Only queues the scan seed request and always returns false; the seed itself arrives later
     * through the status handler.
     */
    public boolean checkChannelSeedInfo() {
        sendGetScanSeedInfo();
        return false;
    }

    /**
     * Checks a complete frame of nRead bytes: at least 7 bytes, the start byte, enough bytes for
     * the length field, the trailer at the very end, and a checksum byte at nRead - 3 equal to the
     * XOR of all bytes before it. Returns 0 when every check passes and -1 otherwise.
     */
    public int checkRecvData(byte[] bytesRead, int nRead) {
        int nCount;
        int nRet = -1;

        if (nRead < 7) {
            Log.d("checkRecvData: Read bytes error minimim 6 --" + nRead + "\n");
            return nRet;
        } else {
            if (bytesRead[IDX_STX] != COMMAND_STX) {
                Log.d("checkRecvData: COMMAND-STX Error -- " + bytesRead[IDX_STX] + "\n");
                return nRet;
            } else {
                // The two bytes are combined without masking. Frames coming from CmdThreadRecvProc
                // have a length of at most 125, so the high byte is 0, the low byte is
                // non-negative, and the result equals the field.
                int nLen = (int) bytesRead[IDX_LENH] << 8 | bytesRead[IDX_LENL];
                // The receiver passes nRead = length + 3, so this check holds exactly for the
                // frames it delivers.
                if (nRead >= nLen + 3) {
                    if (bytesRead[nRead - 2] != COMMAND_ETXH) {
                        Log.d("checkRecvData: COMMAND_ETXH Error -- (" + bytesRead[nRead - 2] + ")\n");
                        return nRet;
                    } else {
                        if (bytesRead[nRead - 1] != COMMAND_ETXL) {
                            Log.d("checkRecvData: COMMAND_ETXL Error -- (" + bytesRead[nRead - 1] + ")\n");
                            return nRet;
                        } else {
                            byte crc;

                            crc = 0;
                            // Uses the same XOR rule as doGetChecksum, so frames built by the make
                            // methods would pass this check.
                            for (nCount = 0; nCount < nRead - 3; nCount++) {
                                crc ^= bytesRead[nCount];
                            }

                            if (crc != bytesRead[nRead - 3]) {
                                Log.d("checkRecvData: COMMAND-CRC Error -- CRC[" + bytesRead[nRead - 3] + "] Calc[" + crc + "]\n");
                                return nRet;
                            } else {
                                nRet = 0;
                            }
                        }
                    }
                } else {
                    Log.d("checkRecvData: Len Error LEN+4[" + nLen + "3]Rxed [" + nRead + "]\n");
                    return nRet;
                }
            }
        }
        return nRet;
    }

    /**
     * Frames that fail checkRecvData are dropped with no reply to the server and no retry.
     */
    public void ProcessResponseData(byte[] bytesRead, int nRead) {
        int nRet = checkRecvData(bytesRead, nRead);
        if (nRet == 0) {
            Log.d("ProcessResponseData");
            // Sign-extends the byte, so the value matches the negative case constants for codes
            // above 127.
            int cmd = bytesRead[IDX_CMD];
            switch (cmd) {
                case RES_SCAN_SEED_INFO:
                    Log.d("RES_SCAN_SEED_INFO");
                    recvGetScanSeedInfo(bytesRead, nRead);
                    break;
                case RES_CHANNEL_LIST:
                    Log.d("RES_CHANNEL_LIST");
                    recvGetChanenlList(bytesRead, nRead);
                    break;
                // Only logged; the end of a scan reaches the UI through the channel list's end
                // marker instead.
                case RES_SCAN_DONE:
                    Log.d("RES_SCAN_DONE");
                    break;
                case RES_MOSAIC_PLAY:
                    Log.d("RES_MOSAIC_PLAY");
                    recvDoMosaicPlayWithLastIP(bytesRead, nRead);
                    break;
                case RES_MOSAIC_STOP:
                    Log.d("RES_MOSAIC_STOP");
                    recvDoMosaicStopWithLastIP(bytesRead, nRead);
                    break;
                case RES_SELECT_AUDIO:
                    Log.d("RES_SELECT_AUDIO");
                    break;
                case RES_DMR_STOP:
                    Log.d("RES_DMR_STOP");
                    recvDoDMRStopWithLastIP(bytesRead, nRead);
                    break;
                case RES_SINGLE_PLAY:
                    Log.d("RES_SINGLE_PLAY");
                    recvDoSinglePlay(bytesRead, nRead);
                    break;
                case RES_CHECK_VERSION:
                    recvDoCheckVersion(bytesRead, nRead);
                    break;
                case RES_UPGRADE_START:
                    Log.d("RES_UPGRADE_START");
                    recvDoUpgradeStart(bytesRead, nRead);
                    break;
                case RES_PLAY_URL:
                    Log.d("RES_PLAY_URL");
                    recvPreparePlayMedia(bytesRead, nRead);
                    break;
                case RES_TEXT_DISPLAY:
                    Log.d("RES_TEXT_DISPLAY");
                    recvDoTextDisplay(bytesRead, nRead);
                    break;
                case RES_PLAYER_COMMAND:
                    Log.d("RES_TEXT_DISPLAY");
                    recvDoPlayerCommand(bytesRead, nRead);
                    break;
                // NAK and busy responses are dropped without resending anything.
                case RES_SERVER_NAK:
                case RES_SERVER_BUSY:
                    break;
                default:
                    Log.d("Got Something. You Must Check!!!" + bytesRead[IDX_CMD]);
                    break;
            }
        }
    }

    public void RetransmitCmd(sSendBuffer sb) {
    }

    /**
     * Runs until mbExit is set. When nothing is queued or no stream exists yet, it sleeps 100 ms
     * and checks again. If a write fails, the exception is printed, that frame is not sent again,
     * and the loop continues.
     */
    void CmdThreadSendProc() {
        mbEndThreadSend = false;

        Log.d("ENTER: CmdThreadSendProc.");


        while (!mbExit) {
            // mDataOutStream stays null until the receiver has connected. Until then, up to 16
            // commands can wait in the ring before senders start blocking.
            if (uiCommandCount > 0 && mDataOutStream != null) {
                sSendBuffer sb;
                synchronized (m_Commands) {
                    sb = getCommandBuffer();
                }
                if (null != sb) {
                    try {
                        // The write happens outside the lock, so send methods are not held up
                        // while the socket blocks.
                        mDataOutStream.write(sb.buffer, 0, sb.len);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        mbEndThreadSend = true;

        Log.d("LEAVE: CmdThreadSendProc.");
    }

    /**
     * Resolves and connects to the address set by setDevice, using a 5 s read timeout. It then
     * reads frames until exit is requested or the link is judged lost, closes the socket, and
     * tells the UI when the link was lost.
     */
    void CmdThreadRecvProc() {
        int nRetry = 0;
        int nRet;
        boolean bDisconnected = false;
        final int msg_max_size = kTXBUFFER_LENGTH;
        byte[] bytesRead = new byte[msg_max_size];

        Log.d("ENTER: CmdThreadRecvProc.");

        mbEndThreadRecv = false;

        try {
            mServerAddr = InetAddress.getByName(mServerIP);
        } catch (UnknownHostException e2) {
            e2.printStackTrace();
        }

        Log.d("connection....");

        try {
            mSocket = new Socket(mServerAddr, mPort);
            // With a read timeout, read throws SocketTimeoutException, which is an IOException;
            // the retry counter below counts these.
            mSocket.setSoTimeout(5000);
        } catch (IOException e1) {
            e1.printStackTrace();
        }


        Log.d("socket.....");

        // Any failure here, including one caused by the connection step above not yielding a
        // usable socket, marks the link disconnected. The loop is then skipped and the UI receives
        // MSGCMD_UI_SOCKETDISCONNECT.
        try {
            mOutStream = mSocket.getOutputStream();
            mDataOutStream = new DataOutputStream(mOutStream);
            mInputStream = mSocket.getInputStream();
            mDataInputStream = new DataInputStream(mInputStream);
        } catch (Exception e) {
            Log.e("Error");
            bDisconnected = true;
        }


        while (!mbExit && !bDisconnected) {
            nRet = 0;

            try {
                // Reads up to the 3 header bytes. A read that returns 1 or 2 bytes matches none of
                // the branches below and the loop reads again.
                nRet = mDataInputStream.read(bytesRead, 0, 3);
            } catch (IOException e) {

                // Each failed read, mostly a 5 s timeout, increments the counter. From the 7th
                // failure on, a version request is queued as a probe, and the 9th failure ends the
                // link, so about 45 s without data disconnects. A fully read frame resets the
                // counter.
                nRetry++;

                if (nRetry > 6) {
                    if (nRetry > 8) {

                        Log.e("IPC DisConnected ---> nTimeCnt = " + nRetry);
                        bDisconnected = true;
                        break;
                    }
                    // keep-alive probe after repeated read timeouts
                    sendDoCheckVersion();
                }

                continue;
            }


            if (nRet == -1) {

                Log.e("Socket disconnected1.");
                bDisconnected = true;
                break;
            } else if (nRet == 3) {
                if (mbExit) {
                    break;
                }

                if (bytesRead[IDX_STX] == COMMAND_STX) {
                    int length;

                    length = (((int) bytesRead[IDX_LENH] & 0xff) << 8) | ((int) bytesRead[IDX_LENL] & 0xff);
                    // The length must cover at least the checksum and the two trailer bytes, and
                    // at most the 125 bytes that fit after the header in the 128-byte buffer.
                    if (length >= 3 && length <= bytesRead.length - (IDX_STX + 3)) {

                        try {

                            // readFully either fills exactly length bytes or throws; it never
                            // returns -1.
                            mDataInputStream.readFully(bytesRead, IDX_STX + 3, length);
                            nRet = length;

                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        if (nRet == -1) {

                            Log.e("Socket disconnected2.");
                            bDisconnected = true;
                            break;
                        } else if (nRet == length) {
                            if (mbExit) {
                                break;
                            } else {
                                nRetry = 0;
                            }

                            // Passes the whole frame, header plus body, which is the size
                            // checkRecvData expects.
                            ProcessResponseData(bytesRead, nRet + 3);

                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // The socket is closed on every exit from the loop, whether exit was requested or the link
        // was lost.
        try {
            if (mSocket != null) mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mbEndThreadRecv = true;

        // Only a lost link is reported to the UI; an exit requested through mbExit ends silently.
        if (bDisconnected == true && mHandlerUI != null) {

            Log.e("send: MSGCMD_UI_SOCKETDISCONNECT");
            mHandlerUI.sendEmptyMessage(MSGCMD_UI_SOCKETDISCONNECT);
        }

        Log.d("Leave: CmdThreadRecvProc.");
    }

    /**
     * Clears the exit flag and starts the receiver first, then the sender. The sender idles until
     * the receiver has created the output stream.
     */
    public void CreateCmdThread() {
        mbExit = false;
        cmdThreadRecv = new Thread(new Runnable() {
            @Override
            public void run() {
                CmdThreadRecvProc();
            }
        });
        cmdThreadRecv.start();

        cmdThreadSend = new Thread(new Runnable() {
            @Override
            public void run() {
                CmdThreadSendProc();
            }
        });
        cmdThreadSend.start();
    }


    /**
     * Blocks the calling thread in 10 ms steps until both threads have set their end flags. The
     * receiver may take up to its 5 s read timeout to notice the flag. If the threads were never
     * started, both flags are still true and the call returns at once.
     */
    public void DestroyCmdThread() {
        mbExit = true;

        while (false == mbEndThreadRecv || false == mbEndThreadSend) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

}
